package com.draletro.beauty.uimodule.fragment;

/**
 * Shows popup tips; FragmentHost sends these to the nearest parent or activity that implements it.
 */
public interface ICommonTips {
    public static final int TIPS_BACKGROUND_COLOR = 0xffb88e4e;

    /**
     * show a popup-tips at the top of view
     */
    void showTips(String msg, int color, int showDuring, int offsetY);

    void showPersistentTips(String msg, int color, int showDuring, int offsetY);


}
