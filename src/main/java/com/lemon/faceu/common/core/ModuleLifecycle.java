/*
 * Interface pairing an init step with a matching release step.
 */
package com.lemon.faceu.common.core;

public interface ModuleLifecycle {

    void init();

    void release();
}
