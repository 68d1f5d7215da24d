package com.draletro.beauty.uimodule.presenter;

/**
 * 作为表现层
 */
public interface Presenter {

    /**
     * 开始工作
     */
    void start();

    /**
     * 界面恢复
     */
    void onResume();

    /**
     * 界面销毁
     */
    void onDestroy();

}
