/*
 * Event that carries no contact data itself; the constructor only sets id to ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 多个联系人信息更新
 */
public class ManyContactInfoUpdateEvent extends EventData {

    public static final String ID = "ManyContactInfoUpdateEvent";

    public ManyContactInfoUpdateEvent() {
        id = ID;
    }
}
