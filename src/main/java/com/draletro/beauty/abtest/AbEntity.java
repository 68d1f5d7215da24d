package com.draletro.beauty.abtest;

/**
 * AB测试项，可以定制多个配置项
 */
public interface AbEntity {

    /**
     * AB配置数据key
     *
     * @return Key
     */
    String getKey();
}
