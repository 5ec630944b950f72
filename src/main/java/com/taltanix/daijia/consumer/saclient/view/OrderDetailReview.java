package com.taltanix.daijia.consumer.saclient.view;

/**
 * 订单评价
 */
public class OrderDetailReview extends BaseActivity {
}
