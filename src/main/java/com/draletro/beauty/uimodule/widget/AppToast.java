package com.draletro.beauty.uimodule.widget;

import android.content.Context;

/**
 * The app-wide toast; made with the makeText of CustomToast.
 */
public class AppToast extends CustomToast {
    /**
     * Adds nothing to CustomToast; only the constructor is passed on.
     */
    public AppToast(Context context) {
        super(context);
    }
}
