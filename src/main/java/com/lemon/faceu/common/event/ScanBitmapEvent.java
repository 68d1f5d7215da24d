/*
 * Event tagged with ID that carries a data byte array with a width and height; result stays null
 * until assigned.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class ScanBitmapEvent extends EventData {

    public static final String ID = "ScanBitmapEvent";

    public byte[] data;

    public int width;

    public int height;

    public String result = null;

    public ScanBitmapEvent() {
        id = ID;
    }
}
