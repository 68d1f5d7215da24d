package com.lemon.faceu.common.reddot;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.common.core.AppCore;

import java.util.HashMap;
import java.util.Map;

/**
 * The red dots (things the user has not seen yet) by key, kept in the "red_dot" preferences so
 * they survive a restart.
 */
public class RedDotManager {
    private static final RedDotManager INSTANCE = new RedDotManager();

    private final Map<String, RedDotItem> items = new HashMap<>();

    public static RedDotManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppCore.getInstance().getContext().getSharedPreferences("red_dot", Context.MODE_PRIVATE);
    }

    /** Loads the stored dots. */
    public synchronized void init() {
        // Clearing first makes init a full reload, so in-memory dots that were never stored are
        // dropped.
        items.clear();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            // Values keep the type they were stored with, and setRedDot stores Booleans.
            items.put(e.getKey(), new RedDotItem(e.getKey(), e.getValue()));
        }
    }

    public synchronized void setRedDot(String key, boolean show) {
        items.put(key, new RedDotItem(key, show));
        // The in-memory map changes at once, while apply writes to disk in the background.
        prefs().edit().putBoolean(key, show).apply();
    }
}
