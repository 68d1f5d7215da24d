/*
 * Pairs one popup data object with the factory that renders it, and the shared type parameter
 * keeps the two matched.
 */
package com.draletro.beauty.uimodule.popup;

//Popup实体类，直接包含view都构造需要的数据。具体见Data类型都定义。
public class PopupEntry<Data extends PopupParams> {

    public Data data;
    public PopupViewFactory<Data> viewFactory;

    public PopupEntry(Data data, PopupViewFactory<Data> viewFactory) {
        this.data = data;
        this.viewFactory = viewFactory;
    }
}
