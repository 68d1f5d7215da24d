/*
 * Event carrying a download progress value and a file name, both set once in the constructor,
 * which also stores ID in the inherited id field to mark this event type.
 */
package com.draletro.beauty.receivers;

import com.lemon.faceu.sdk.event.EventData;

public class DownloadFileEvent extends EventData {
    public static final String ID = "DownloadFileEvent";
    public static final int THREAD_COUNT = 16;
    private int progress;
    private String fileName;
    public DownloadFileEvent(int progress, String fileName) {
        this.id = ID;
        this.progress = progress;
        this.fileName = fileName;
    }

    public int getProgress() {
        return progress;
    }

    public String getFileName() {
        return fileName;
    }
}
