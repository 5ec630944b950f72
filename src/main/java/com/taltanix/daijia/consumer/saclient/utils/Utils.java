/*
 * Looks up the full class name of the topmost screen from AppManager's stack, so callers can tell
 * which screen is in front.
 */
package com.taltanix.daijia.consumer.saclient.utils;

import android.app.Activity;
import android.content.Context;

import com.taltanix.daijia.consumer.saclient.adapter.AppManager;

public class Utils {

    /**
     * 当前Activity的完整类名, 取自AppManager; 没有时为空串
     */
    public static String getCurrentActivityName(Context context) {
        Activity activity = AppManager.getAppManager().currentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }
}
