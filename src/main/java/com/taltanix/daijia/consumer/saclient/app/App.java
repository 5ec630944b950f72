/*
 * Singleton giving access to the app's private "em" preferences through the Application context,
 * so no activity is needed; it only works after Application.onCreate has run.
 */
package com.taltanix.daijia.consumer.saclient.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局入口
 */
public class App {
    private static final App instance = new App();

    private App() {
    }

    public static App me() {
        return instance;
    }

    /**
     * 与BaseActivity.getMyPreferences相同的私有"em"文件
     */
    public SharedPreferences getSharedPreferences() {
        return Application.getContext().getSharedPreferences("em", Context.MODE_PRIVATE);
    }
}
