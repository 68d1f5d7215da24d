/*
 * Keeps a bounded in-memory tail of recent text lines and returns them joined with newline
 * endings. append and getAllLines share the instance lock, so a dump never sees an update half
 * applied.
 */
package com.lemon.faceu.common.io;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class LogBuffer {
    Queue<String> lines = new LinkedList<>();
    static final int MAX_LINES = 30;

    public void appendFormatted(String fmt, Object...args) {
        this.append(String.format(Locale.ENGLISH, fmt, args));
    }

    public synchronized void append(String str) {
        // The oldest line is dropped only when the size already exceeds MAX_LINES, so the queue
        // holds up to 31 lines.
        if(this.lines.size() > LogBuffer.MAX_LINES) {
            this.lines.poll();
        }
        this.lines.add(str);
    }

    /**
     * Synchronized, like append.
     */
    public synchronized String getAllLines() {
        StringBuilder builder = new StringBuilder();
        for(String x : this.lines) {
            builder.append(x);
            builder.append("\n");
        }
        return builder.toString();
    }
}
