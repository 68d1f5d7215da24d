package com.draletro.beauty.uimodule.fragment;

/**
 * Shows a tip for a given time, at a gravity, with an icon; emphasized tips stand out.
 */
public interface TipsCallbacks {
    void showTip(String tip, int showTime, int gravity, int icon);

    /**
     * Takes the same arguments as showTip; only the emphasis differs.
     */
    void showEmphasizedTip(String tip, int showTime, int gravity, int icon);
}
