/*
 * Defines the callback that receives every published EventMessage, together with a block of
 * integer codes a message's what field can carry.
 */
package com.lm.camerabase.event;

/**
 *  事件监听器
 */
public interface EventListener {

    /**
     * 事件类型，共30个
     */
    int EVENT_0 = 0;
    /**
     * The codes run consecutively from 0 through 29; nothing here gives a code a meaning, so
     * senders and listeners must agree on them.
     */
    int EVENT_1 = 1;
    int EVENT_2 = 2;
    int EVENT_3 = 3;
    int EVENT_4 = 4;
    int EVENT_5 = 5;
    int EVENT_6 = 6;
    int EVENT_7 = 7;
    int EVENT_8 = 8;
    int EVENT_9 = 9;
    int EVENT_10 = 10;
    int EVENT_11 = 11;
    int EVENT_12 = 12;
    int EVENT_13 = 13;
    int EVENT_14 = 14;
    int EVENT_15 = 15;
    int EVENT_16 = 16;
    int EVENT_17 = 17;
    int EVENT_18 = 18;
    int EVENT_19 = 19;
    int EVENT_20 = 20;
    int EVENT_21 = 21;
    int EVENT_22 = 22;
    int EVENT_23 = 23;
    int EVENT_24 = 24;
    int EVENT_25 = 25;
    int EVENT_26 = 26;
    int EVENT_27 = 27;
    int EVENT_28 = 28;
    int EVENT_29 = 29;

    /**
     * 通知相应事件
     */
    void onEvent(EventMessage message);
}
