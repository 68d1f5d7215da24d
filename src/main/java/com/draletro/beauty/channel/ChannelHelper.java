package com.draletro.beauty.channel;

import android.content.Context;

/**
 * The channel that the app was opened through (for example "default", or a deep link's), kept
 * for the stats reports of this launch and stored for the next one.
 */
public class ChannelHelper {
    private static final String PREFS = "launch_channel";
    private static final String KEY_CHANNEL = "channel";

    private static String channel;

    /**
     * The channel is kept in memory for this launch. apply writes it to storage asynchronously,
     * and the application context avoids holding on to the caller's context.
     */
    public static void setChannel(String channel, Context context) {
        ChannelHelper.channel = channel;
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_CHANNEL, channel).apply();
    }
}
