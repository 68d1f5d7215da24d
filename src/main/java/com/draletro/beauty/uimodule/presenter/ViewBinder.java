package com.draletro.beauty.uimodule.presenter;

/**
 * View绑定
 */
public interface ViewBinder<VIEW> {

    /**
     * 绑定View
     */
    void attachView(VIEW view);


}
