package com.draletro.beauty.abtest;

/**
 * AB测试值改变监听
 * <p>
 * 可以添加一项监听，也可以添加全局监听
 * <p>
 */
public interface AbChangeListener {
    /**
     * Called once per updated entity, after its new value is stored.
     */
    void onAbChanged();
}
