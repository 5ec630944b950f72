/*
 * Order holder with a single int type, written through setType.
 */
package com.taltanix.daijia.consumer.saclient.data;

/**
 * 按id查到的订单, 由Gson填充
 */
public class ShenBuOrder {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
