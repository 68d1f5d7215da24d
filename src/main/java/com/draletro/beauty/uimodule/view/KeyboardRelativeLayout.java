package com.draletro.beauty.uimodule.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Watches the activity's window for the soft keyboard: when the visible part of the window shrinks
 * or grows back, its listener is told whether the keyboard shows and how high it is.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean visible, int distance);
    }

    KeyboardListener keyboardListener;
    View decorView;
    int keyboardHeight;
    /**
     * Runs on every layout pass of the watched window, and reports only when the keyboard height
     * changes.
     */
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            // This is the part of the root view below the visible frame, which is the keyboard's
            // height when the keyboard shows.
            int height = decorView.getRootView().getHeight() - visible.bottom;
            // a difference under a sixth of the screen is a navigation or status bar, not a keyboard
            int distance = height > decorView.getRootView().getHeight() / 6 ? height : 0;
            // keyboardHeight starts at 0, so the first report comes when the keyboard first
            // appears.
            if (distance != keyboardHeight) {
                keyboardHeight = distance;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardChanged(distance > 0, distance);
                }
            }
        }
    };

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void attachActivity(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        // Must be called before any layout is to be watched, since decorView is only set here.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detachActivity(Activity activity) {
        // Pass the same activity as to attachActivity; the listener only lives on that window's
        // observer.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
