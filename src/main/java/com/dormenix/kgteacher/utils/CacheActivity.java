package com.dormenix.kgteacher.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The web screens that are open, in the order they were opened, so that a page can close several
 * of them at once (closeWindow with a step).
 */
public class CacheActivity {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes the last step screens registered (all of them when fewer are open); a step below 1
     * finishes none.
     */
    public static synchronized void finishActivity(int step) {
        for (int i = 0; i < step && !activities.isEmpty(); i++) {
            Activity activity = activities.remove(activities.size() - 1);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
