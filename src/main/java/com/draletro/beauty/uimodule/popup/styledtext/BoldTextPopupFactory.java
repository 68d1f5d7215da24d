/*
 * Makes a new text view for each styled-text item and gives it the data. The view is typed on
 * BaseTextData and is not reused across calls.
 */
package com.draletro.beauty.uimodule.popup.styledtext;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.StyledTextData;
import com.draletro.beauty.uimodule.popup.widget.PopupViewText;

/**
 * StyledTextData 类型菜单项的工厂类
 */
public class BoldTextPopupFactory implements PopupViewFactory<StyledTextData> {

    @Override
    public PopupItemView<BaseTextData> createView(Context context, StyledTextData data) {
        // 每次创建一个新的
        PopupViewText textView = new PopupViewText(context);
        textView.setViewData(data);
        return textView;
    }
}
