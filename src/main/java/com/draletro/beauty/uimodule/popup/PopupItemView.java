/*
 * Contract for a popup row view: it receives its data, then exposes the view.
 */
package com.draletro.beauty.uimodule.popup;

import android.view.View;

/**
 * 通用的Popup View接口。仅仅提供了绑定数据和返回View。
 */
public interface PopupItemView<Data extends PopupParams> {

    void setViewData(Data data);
    View getView();

}
