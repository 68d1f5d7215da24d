/*
 * Base data for popup rows, holding the size, alpha and padding that applyTo copies onto a view.
 * Non-negative width and height pass through StringUtils.dpToPx, while negative layout constants
 * such as WRAP_CONTENT are kept as they are. Fresh MarginLayoutParams replace any params the view
 * already had.
 */
package com.draletro.beauty.uimodule.popup;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.sdk.utils.StringUtils;

public class PopupParams {

    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public float alpha = 1.0f;

    /**
     * 指定子View的内边距。
     */
    public Rect padding = new Rect();

    public void applyTo(View view) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                width < 0 ? width : StringUtils.dpToPx(view.getContext(), width),
                height < 0 ? height : StringUtils.dpToPx(view.getContext(), height));

        // Left and right padding are overwritten with dpToPx(10) on every call, discarding values
        // set there; top and bottom are kept.
        padding.left = StringUtils.dpToPx(view.getContext(), 10);
        padding.right = padding.left;

        view.setLayoutParams(params);
        view.setAlpha(alpha);
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
