/*
 * Event carrying an avatar path and a status code; the constructor stamps ID into the base id so
 * receivers can recognise it.
 */
package com.draletro.beauty.gallery.event;

import com.lemon.faceu.sdk.event.EventData;

public class AvatarUpdateEvent extends EventData {
    public int status;
    public String avatarPath;
    public static final String ID = "UpdateAvatarEvent";

    public AvatarUpdateEvent() {
        super.id = ID;
    }
}
