/*
 * Holds one shared stack of live activities: callers push with addActivity and take out with
 * removeActivity, and currentActivity reads whichever was pushed last and is still there.
 */
package com.taltanix.daijia.consumer.saclient.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理: 存活Activity的栈
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void removeActivity(Activity activity) {
        // Takes the first matching entry out wherever it sits, not only the top.
        activityStack.remove(activity);
    }

    /**
     * 当前Activity(最后加入的), 栈空时为null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }
}
