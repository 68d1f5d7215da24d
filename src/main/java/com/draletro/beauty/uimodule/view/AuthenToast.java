/*
 * Shows a short text message in a custom toast through static methods backed by one lazily created
 * instance. showAt creates the instance with the application context and creates the CustomToast
 * once. On the first call it also builds a centered text layout, sized from toastWidth and
 * toastHeight or from default dp values. Later calls only replace the text and show the same toast
 * again, so the size, offsets and duration passed by the first call stay in force.
 */
package com.draletro.beauty.uimodule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.widget.CustomToast;

public class AuthenToast {

    private static final String TAG = "AuthenToast";
    private static final float TEXT_SIZE = 16.0f;
    private static final int TEXT_COLOR = -1;
    private static final int BACKGROUND_COLOR = -420124326;
    /**
     * Height in dp used when no height was set through showWithSize.
     */
    public static final float DEFAULT_HEIGHT = 50f;
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile AuthenToast instance = null;
    private static CustomToast toast = null;
    private TextView toastText;
    private View toastLayout;
    /**
     * Application context written by the constructor; dp2px and initToast read it, so getInstance
     * must have run before either is called.
     */
    private static Context mContext;
    private static int toastHeight;
    private static int toastWidth;

    public AuthenToast(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads from both creating one.
     */
    private static AuthenToast getInstance(Context mContext) {
        if (instance == null) {
            synchronized (AuthenToast.class) {
                if (instance == null) {
                    instance = new AuthenToast(mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private static void initToast(int type) {
        if (toast == null) {
            toast = new CustomToast(mContext);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            // Any value other than LENGTH_LONG becomes LENGTH_SHORT, and it is set only when the
            // toast is first created.
            toast.setDuration(type != Toast.LENGTH_LONG ? Toast.LENGTH_SHORT
                    : Toast.LENGTH_LONG);
        }
    }

    /**
     * Width and height are in dp and only matter if the layout has not been built yet; 0 means use
     * the default.
     */
    public static void showWithSize(Context mContext, String text, int xOffset,int yOffset,
                           int width,int height) {
        toastWidth = width;
        toastHeight = height;
        showAt(mContext, text, Toast.LENGTH_SHORT, xOffset,yOffset);
    }

    public static void show(Context mContext, String text, int xOffset,int yOffset) {
        showAt(mContext, text, Toast.LENGTH_SHORT, xOffset,yOffset);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showAt(Context mContext, String text, int duration,
                              int xOffset,int yOffset) {
        getInstance(mContext);
        initToast(duration);

        // The layout is built only once, so the offsets and size given on this first call stay for
        // all later toasts.
        if (instance.toastLayout == null || instance.toastText == null) {
            LinearLayout layout = new LinearLayout(AuthenToast.mContext);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            instance.toastText = new TextView(AuthenToast.mContext);
            // Falls back to 136 x 50 dp when no size was given.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(toastWidth == 0 ? 136 : toastWidth), dp2px(toastHeight == 0 ? DEFAULT_HEIGHT : toastHeight));
            instance.toastText.setLayoutParams(params);
            //文字与边框的padding值
            instance.toastText.setPadding(dp2px(2), dp2px(2), dp2px(5), dp2px(2));
            instance.toastText.setGravity(Gravity.CENTER);
            instance.toastText.setTextColor(TEXT_COLOR);
            instance.toastText.setMaxLines(2);
            instance.toastText.setEllipsize(TextUtils.TruncateAt.END);
            instance.toastText.setTextSize(TEXT_SIZE);
            layout.addView(instance.toastText);
            instance.toastLayout = layout;
            toast.setView(instance.toastLayout);
            // Replaces the bottom gravity set in initToast with center plus the caller's offsets.
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
            toast.getView().setBackgroundResource(UiResources.DrawableRes.authen_toast_background);
        }

        instance.toastText.setText(text);
        toast.show();
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5 + 0.5 = 138.
     */
    public static int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the width in pixels from the default display's metrics.
     */
    public static int getScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
