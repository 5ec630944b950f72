package com.taltanix.daijia.consumer.saclient.view;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
}
