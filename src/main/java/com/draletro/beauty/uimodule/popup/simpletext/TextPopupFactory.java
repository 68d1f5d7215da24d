/*
 * Puts plain text data in a new text view on each call. The view is typed on BaseTextData, and the
 * same view class is used by the bold-text factory.
 */
package com.draletro.beauty.uimodule.popup.simpletext;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.PlainTextData;
import com.draletro.beauty.uimodule.popup.widget.PopupViewText;

/**
 * PlainTextData 类型菜单项的工厂类
 */
public class TextPopupFactory implements PopupViewFactory<PlainTextData> {

    @Override
    public PopupItemView<BaseTextData> createView(Context context, PlainTextData data) {
        // 每次创建一个新的
        PopupViewText textView = new PopupViewText(context);
        textView.setViewData(data);
        return textView;
    }
}
