/*
 * Divider data: thickness, color and a divider flag, each set once by the constructor and read by
 * the view built from it.
 */
package com.draletro.beauty.uimodule.popup.model;

import com.draletro.beauty.uimodule.popup.PopupParams;

/**
 * 分隔线数据
 */
public class LinePopupData extends PopupParams {

    // 分隔线的粗细
    public int lineWidth;
    // 分隔线的颜色
    public int lineColor;
    public boolean hasDivider;

    public LinePopupData(int lineWidth, int lineColor, boolean hasDivider) {
        this.lineWidth = lineWidth;
        this.lineColor = lineColor;
        this.hasDivider = hasDivider;
    }

}
