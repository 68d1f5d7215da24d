/*
 * Turns vertical touch moves on a 129dp strip into colours. A 5dp band at the top gives black and
 * one at the bottom gives white. The rest is split into equal bands over an 11-entry palette, with
 * the last entry at the top. Each picked colour goes to the listener set by
 * setColorPickerCallBack.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

public class ColorPicker extends ImageView {
    final int colors[];
    int pickerHeight;
    int selectedColor;

    public ColorPicker(Context context) {
        super(context);
        pickerHeight = StringUtils.dpToPx(context, 129.0f);
        colors = new int[]{
                0xFFF60808,
                0xFFFB5487,
                0xFFC73FFF,
                0xFF836DF3,
                0xFF188CFC,
                0xFF01A8FF,
                0xFF2DFBAD,
                0xFFBBFF57,
                0xFFFFEA00,
                0xFFFF8E2A,
                0xFFFD4811,
        };
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        pickerHeight = StringUtils.dpToPx(context, 129.0f);
        colors = new int[]{
                0xFFF60808,
                0xFFFB5487,
                0xFFC73FFF,
                0xFF836DF3,
                0xFF188CFC,
                0xFF01A8FF, // 蓝色
                0xFF1CDCAD,
                0xFFBBFF57,
                0xFFFFEA00,
                0xFFFF8E2A,
                0xFFFD4811,
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                selectedColor = colorAt(event.getY());
                colorPickedListener.onColorPicked(selectedColor);
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return true;
    }

    public int colorAt(float ypos) {
        // pickerHeight / colors.length uses integer division before the float conversion, for
        // example 387 / 11 = 35. Then y = 100 gives index 2 and returns colors[8]. The clamp below
        // keeps any index within the palette.
        float colorHeight = pickerHeight / colors.length;
        if (ypos <= MiscUtil.dpToPxApp(5.0f)) {
            return Color.BLACK;
        }
        if (ypos >= pickerHeight - MiscUtil.dpToPxApp(5.0f)) {
            return Color.WHITE;
        }
        int index = (int)(ypos / colorHeight);
        if (index < 0) {
            index = 0;
        } else if(index >= colors.length) {
            index = colors.length - 1;
        }
        return colors[colors.length - 1 - index];
    }

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }
    private OnColorPickedListener colorPickedListener;
    public void setColorPickerCallBack(OnColorPickedListener callback) {
        this.colorPickedListener = callback;
    }
}
