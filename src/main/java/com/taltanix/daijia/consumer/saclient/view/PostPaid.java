package com.taltanix.daijia.consumer.saclient.view;

/**
 * 订单支付
 */
public class PostPaid extends BaseActivity {
}
