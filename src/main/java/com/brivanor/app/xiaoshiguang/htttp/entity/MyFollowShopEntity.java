/*
 * Followed shop entry; follow_id and shop_id are separate ids, and sales, dis and min_price are
 * text.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 我关注的商家
 */
public class MyFollowShopEntity {
    public String follow_id;
    public String shop_id;
    public String logo;
    public String sales;
    public String shop_name;
    public String introduce;
    public String dis;
    public String classify;
    public String min_price;
}
