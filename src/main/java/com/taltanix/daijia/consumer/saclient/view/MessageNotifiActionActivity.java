package com.taltanix.daijia.consumer.saclient.view;

/**
 * 消息与活动
 */
public class MessageNotifiActionActivity extends BaseActivity {
}
