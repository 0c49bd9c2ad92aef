/*
 * Process-wide registry of activities guarded by the instance's lock. push first drops entries
 * that are collected or finishing. finishAll empties the registry under the lock, then calls
 * finish on the remaining activities outside it.
 */
package tv.teldetia.VideoShop.application;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities of the app, held weakly so finished ones can go; finishAll closes those left.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void push(Activity activity) {
        prune();
        activities.add(new WeakReference<>(activity));
    }

    public static void finishAll() {
        List<WeakReference<Activity>> copy;
        synchronized (instance) {
            // Working on a copy means a push made from inside finish cannot change the list during
            // the loop.
            copy = new ArrayList<>(instance.activities);
            instance.activities.clear();
        }
        for (WeakReference<Activity> ref : copy) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void prune() {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity == null || activity.isFinishing()) {
                activities.remove(i);
            }
        }
    }
}
