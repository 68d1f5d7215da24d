package com.lemon.faceu.plugin.camera.misc;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

/**
 * The front camera's screen flash: the light view covers the screen and the window brightness is
 * raised to full while it shows; hide puts both back.
 */
public class ScreenFlashHelper {

    public static void show(final View lightView, final Activity activity, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lightView.setVisibility(View.VISIBLE);
                setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
            }
        });
    }

    public static void hide(View lightView, Activity activity) {
        lightView.setVisibility(View.GONE);
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
