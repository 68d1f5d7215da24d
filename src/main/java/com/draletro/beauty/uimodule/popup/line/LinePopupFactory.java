/*
 * Turns line data into a divider view. Each call builds a new view and keeps nothing, so the
 * result depends only on the data passed in.
 */
package com.draletro.beauty.uimodule.popup.line;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.LinePopupData;
import com.draletro.beauty.uimodule.popup.widget.PopupViewDivider;

/*
 * 分隔线 PopupItem 的工厂类
 */
public class LinePopupFactory implements PopupViewFactory<LinePopupData>  {
    @Override
    public PopupItemView<LinePopupData> createView(Context context, LinePopupData data) {
        PopupViewDivider popupViewDivider = new PopupViewDivider(context);
        // Each call makes a separate divider, so one data object may back several views.
        popupViewDivider.setViewData(data);
        return popupViewDivider;
    }
}
