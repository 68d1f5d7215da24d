package com.draletro.beauty.uimodule.util;

import android.content.Context;

import com.draletro.beauty.uimodule.statusbar.StatusBarUtil;

/**
 * Status bar height for layouts that place views below it.
 */
public class StatusBarUtils {
    /**
     * Hands straight through to StatusBarUtil.
     */
    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }
}
