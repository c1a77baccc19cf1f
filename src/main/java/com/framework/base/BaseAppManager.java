/*
 * Keeps a process-wide synchronized list of live activities, which BaseAppCompatActivity adds to
 * on create and removes from on finish or destroy. clearToTop finishes all of them except the
 * newest.
 */
package com.framework.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, oldest first; the last one added is the top.
 */
public class BaseAppManager {
    private static BaseAppManager instance;
    private final List<Activity> mActivities = new ArrayList<>();

    private BaseAppManager() {
    }

    public static synchronized BaseAppManager getInstance() {
        if (instance == null) {
            instance = new BaseAppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every activity but the top one.
     */
    public synchronized void clearToTop() {
        if (mActivities.isEmpty()) {
            return;
        }
        // Iterates over a copy because finishing a BaseAppCompatActivity calls removeActivity on
        // this thread, and the reentrant lock lets it change the list, which would break iteration
        // over the live subList.
        for (Activity activity : new ArrayList<>(mActivities.subList(0, mActivities.size() - 1))) {
            activity.finish();
        }
    }
}
