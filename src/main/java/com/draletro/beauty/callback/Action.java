package com.draletro.beauty.callback;

/*
    执行动作 Action 回调
 */
public interface Action {
    /**
     * Callback with no arguments and no result, run to perform an action.
     */
    void run();
}
