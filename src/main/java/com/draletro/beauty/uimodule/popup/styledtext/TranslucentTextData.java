/*
 * Medium black text preset with alpha 0.4 and a width of 222 on the inherited fields; the caller
 * chooses bold.
 */
package com.draletro.beauty.uimodule.popup.styledtext;

import com.draletro.beauty.uimodule.popup.model.StyledTextData;

/**
 * 半透明文字
 */
public class TranslucentTextData extends StyledTextData {

    public TranslucentTextData(String text, boolean bold) {
        super(text, COLOR_BLACK, TEXT_SIZE_MEDIUM, bold);

        alpha = 0.4f;

        width = 222;
    }

}
