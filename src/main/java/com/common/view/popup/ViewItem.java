/*
 * Holds the text and icon of one popup row. Constructors take them directly or resolve resource
 * ids through the context's resources, and the text-only constructor leaves icon null, which the
 * row's ImageView shows as no image.
 */
package com.common.view.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ViewItem {

    public CharSequence text;
    public Drawable icon;

    public ViewItem(Drawable drawable, CharSequence charSequence) {
        this.icon = drawable;
        this.text = charSequence;
    }

    public ViewItem(Context context, CharSequence charSequence, int iconId) {
        this.text = charSequence;
        this.icon = context.getResources().getDrawable(iconId);
    }

    public ViewItem(Context context, int titleId, int iconId) {
        this.text = context.getResources().getText(titleId);
        this.icon = context.getResources().getDrawable(iconId);
    }

    public ViewItem(Context context, CharSequence charSequence) {
        this.text = charSequence;
        this.icon = null;
    }


}
