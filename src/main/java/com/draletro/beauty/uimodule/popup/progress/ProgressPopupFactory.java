/*
 * Builds a progress view through its static create method rather than a constructor, gives it the
 * data and returns it; nothing is cached between calls.
 */
package com.draletro.beauty.uimodule.popup.progress;

import android.content.Context;

import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.model.ProgressPopupData;
import com.draletro.beauty.uimodule.popup.widget.PopupViewProgress;

/**
 * 进度条型菜单项的工厂类
 */
public class ProgressPopupFactory implements PopupViewFactory<ProgressPopupData> {
    @Override
    public PopupItemView<ProgressPopupData> createView(Context context, ProgressPopupData data) {
        PopupViewProgress popupViewProgress = PopupViewProgress.create(context);
        popupViewProgress.setViewData(data);
        return popupViewProgress;
    }
}
