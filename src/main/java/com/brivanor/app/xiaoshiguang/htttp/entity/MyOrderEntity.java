/*
 * Order entry whose price and money are float, unlike the String money fields of MyDianpuEntity
 * and OrderPayEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 我的订单
 */
public class MyOrderEntity {
    public String order_id;
    public String goods_id;
    public String shop_id;
    public String img_url;
    public String name;
    public float price;
    public float money;
    public int money_type;
    public int status;
    public int refund_status;
}
