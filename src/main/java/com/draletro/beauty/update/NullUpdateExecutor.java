package com.draletro.beauty.update;

/**
 * Executor that sets no config, so every inherited field keeps its default.
 */
public class NullUpdateExecutor extends UpdateExecutor {


    @Override
    void initConfig() {

    }
}
