/*
 * The my-orders screen; onRefresh reloads it by recreating the activity instance.
 */
package com.taltanix.daijia.consumer.saclient.view;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {

    /**
     * 刷新: 重新加载本页面
     */
    public void onRefresh() {
        recreate();
    }
}
