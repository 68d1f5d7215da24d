/*
 * Base A/B entity whose key is read from the subclass's AbEntityName annotation on first use and
 * then cached.
 */
package com.draletro.beauty.abtest;

/**
 * AB配置项基类，key取自{@link AbEntityName}注解
 */
abstract class AbEntityBase implements AbEntity {

    private String key;

    @Override
    public String getKey() {
        if (key == null) {
            AbEntityName annotation = getClass().getAnnotation(AbEntityName.class);
            key =  annotation.name();
        }

        return key;
    }
}
