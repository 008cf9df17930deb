/*
 * One goods item in six String fields; price and sales need parsing for arithmetic.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 店铺商品
 */
public class ShopGoodEntity {
    public String goods_id;
    public String name;
    public String price;
    public String introduce;
    public String sales;
    public String img_url;
}
