package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A sticker on the decorate page that can be touched: it tells its listener when it is pressed and
 * when it is tapped.
 */
public class TouchableView extends TouchImageView {

    /**
     * Only renames TouchImageView.TouchClickListener and adds no methods.
     */
    public interface OnTouchClickListener extends TouchImageView.TouchClickListener {
    }

    public TouchableView(Context context) {
        super(context);
    }

    public TouchableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
