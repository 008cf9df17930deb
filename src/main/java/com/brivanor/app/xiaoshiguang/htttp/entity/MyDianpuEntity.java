/*
 * Element of MyDianpuResultEntity.order_list; money and price are String, while status, money_type
 * and refund_status are int.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 店铺订单
 */
public class MyDianpuEntity {
    public String order_id;
    public String name;
    public int status;
    public String money;
    public String img_url;
    public int money_type;
    public int refund_status;
    public String goods_id;
    public String price;
}
