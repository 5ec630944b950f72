/*
 * Contract for screen helpers: a loading indicator, short messages, and closing the current
 * screen.
 */
package com.taltanix.daijia.consumer.saclient.viewInterface;

import android.content.Context;

/**
 * 页面的基本操作
 */
public interface BaseViewInterface {
    void showLoading(Context context);

    void hideLoading(Context context);

    void showMessage(Context context, String msg);

    void finishActivity();
}
