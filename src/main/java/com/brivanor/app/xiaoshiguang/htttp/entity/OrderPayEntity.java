/*
 * Paid order record: six String fields, times and money included, each null until set.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 订单
 */
public class OrderPayEntity {
    public String order_id;
    public String order_number;
    public String money;
    public String phone;
    public String create_time;
    public String ok_time;
}
