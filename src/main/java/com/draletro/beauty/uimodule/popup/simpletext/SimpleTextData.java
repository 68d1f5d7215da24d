/*
 * Plain text preset that fixes the color to black and the size to TEXT_SIZE_LARGE.
 */
package com.draletro.beauty.uimodule.popup.simpletext;

import com.draletro.beauty.uimodule.popup.model.PlainTextData;

/**
 * 普通文字, 没有其余装饰
 */
public class SimpleTextData extends PlainTextData {

    public SimpleTextData(String text) {
        super(text, COLOR_BLACK, TEXT_SIZE_LARGE);
    }

}
