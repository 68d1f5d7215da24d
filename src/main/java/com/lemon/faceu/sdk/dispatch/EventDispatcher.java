/*
 * Both maps are keyed by the same id, and every method locks the instance, so recording and
 * replaying from different threads never interleave inside a map. Bundles accumulate per id, while
 * the target is a single value per id.
 */
package com.lemon.faceu.sdk.dispatch;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds, per fragment id, what a fragment could not do while its state was saved: the fragments it
 * wanted to start (as bundles) and the fragment class it wanted to finish (the pending target).
 * The fragment replays them when it becomes visible again.
 */
public class EventDispatcher {
    private final Map<String, List<Bundle>> pendingBundles = new HashMap<>();
    private final Map<String, String> pendingTargets = new HashMap<>();

    /**
     * Bundles keep the order of the calls; the list for an id is made with its first bundle.
     */
    public synchronized void addPendingBundle(String id, Bundle bundle) {
        List<Bundle> list = pendingBundles.get(id);
        if (list == null) {
            list = new ArrayList<>();
            pendingBundles.put(id, list);
        }
        list.add(bundle);
    }

    /** The bundles recorded for id, in order; null when there are none. */
    public synchronized List<Bundle> getPendingBundles(String id) {
        List<Bundle> list = pendingBundles.get(id);
        // A copy is returned, so the caller's loop is untouched by later adds and cannot alter the
        // stored list.
        return list == null ? null : new ArrayList<>(list);
    }

    /** Records target as the fragment class that id has to finish. */
    public synchronized void setPendingTarget(String id, String target) {
        // A later call for the same id replaces the earlier target.
        pendingTargets.put(id, target);
    }

    public synchronized String getPendingTarget(String id) {
        return pendingTargets.get(id);
    }

    /** Forgets everything recorded for id. */
    public synchronized void remove(String id) {
        pendingBundles.remove(id);
        pendingTargets.remove(id);
    }
}
