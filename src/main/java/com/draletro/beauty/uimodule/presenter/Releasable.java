package com.draletro.beauty.uimodule.presenter;

/**
 * 资源释放
 */
public interface Releasable {

    /**
     * 释放需要释放的资源
     */
    void release();
}
