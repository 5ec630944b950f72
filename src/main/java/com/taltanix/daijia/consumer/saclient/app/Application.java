/*
 * Stores itself in onCreate so getContext can hand out the application context anywhere; before
 * onCreate, getContext returns null.
 */
package com.taltanix.daijia.consumer.saclient.app;

import android.content.Context;

/**
 * 应用的Application, 保存自身供全局取用
 */
public class Application extends android.app.Application {
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
