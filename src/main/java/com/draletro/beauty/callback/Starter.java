package com.draletro.beauty.callback;

/*
    开始执行某一件事情 Starter 回调
 */
public interface Starter {
    /**
     * Callback invoked to begin some task; it takes no arguments and returns nothing.
     */
    void start();
}
