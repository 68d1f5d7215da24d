/*
 * Runtime-visible class annotation naming the experiment that an A/B entity class stands for; it
 * defaults to empty.
 */
package com.draletro.beauty.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记AB配置类对应的实验名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AbEntityName {

    String name() default "";
}
