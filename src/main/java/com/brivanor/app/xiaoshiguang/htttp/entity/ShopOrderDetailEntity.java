/*
 * Order detail in which every field is a String, including status, refund_status and money_type,
 * which are int in MyOrderEntity; comparing them needs parsing or string comparison.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 店铺订单
 */
public class ShopOrderDetailEntity {
    public String order_id;
    public String order_number;
    public String my_phone;
    public String goods_id;
    public String img_url;
    public String price;
    public String money;
    public String name;
    public String money_type;
    public String shop_id;
    public String goods_name;
    public String pay_time;
    public String ok_time;
    public String refund_status;
    public String status;
    public String phone;
    public String location_id;
    public String location;
    public String location_content;
    public String detailed;
}
