/*
 * Data for placing an order: goods and shop ids, prices as text, and my_phone.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 提交订单
 */
public class SubmitOrderEntity {
    public String goods_id;
    public String shop_id;
    public String name;
    public String img_url;
    public String introduce;
    public String yy_price;
    public String price;
    public int shop_is_open;//1营业 0关闭
    public String my_phone;
}
