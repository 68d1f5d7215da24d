/*
 * Keeps a static list of activities that callers register and unregister, so that finishAll can
 * finish every listed activity that is not already finishing.
 */
package com.draletro.beauty.uimodule.fragment;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();

    /**
     * Duplicates are allowed; remove drops only the first match.
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
