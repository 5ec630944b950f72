package com.taltanix.daijia.consumer.saclient.view;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {
}
