/*
 * Divider preset: a line of width 1 in black with the divider flag on, drawn at reduced alpha.
 */
package com.draletro.beauty.uimodule.popup.line;

import com.draletro.beauty.uimodule.popup.model.LinePopupData;

/**
 * 默认的横线
 */
public class DefaultLineData extends LinePopupData {

    public DefaultLineData() {
        super(1, 0xff000000, true);
        // 透明度为原色的 20%
        alpha = 0.2f;
    }
}
