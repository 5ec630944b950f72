package com.taltanix.daijia.consumer.saclient.view;

/**
 * 进行中的订单详情
 */
public class OrderDetailRunning extends BaseActivity {
}
