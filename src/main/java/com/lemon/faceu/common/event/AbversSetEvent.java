/*
 * Event carrying a content string; the constructor tags the instance with ID and stores the given
 * content.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class AbversSetEvent extends EventData {

    public static final String ID = "AbversSetEventextends";

    public String content;

    public AbversSetEvent(String content) {
        id = ID;
        this.content = content;
    }
}
