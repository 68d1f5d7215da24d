/*
 * Builds toasts whose view is a padded TextView with white text on a translucent dark rounded
 * background, centred on screen. The resource-id overload only resolves the text and hands it to
 * the CharSequence builder, so both overloads give the same look.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: white text on a dark rounded box, centred on the screen.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        CustomToast toast = new CustomToast(context);
        TextView textView = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by the display density; at density 2 the padding is 32
        // by 20 px and the corner radius is 16 px.
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        textView.setPadding(padH, padV, padH, padV);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        GradientDrawable background = new GradientDrawable();
        // The alpha byte is below full, so the black box stays partly see-through.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        textView.setBackground(background);
        textView.setText(text);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
