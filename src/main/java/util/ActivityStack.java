/*
 * Keeps a process-wide list of open SDK activities, filled by addActivity and emptied by
 * removeActivity or finishActivity.
 */
package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK screens that are open, so that a login ending can close its screen.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * A null activity is ignored, and an activity that is already finishing is only removed from
     * the list, not finished again.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
