/*
 * One shop summary in eight String fields; sales, dis and min_price stay text until parsed.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 店铺
 */
public class DianpuEntity {
    public String id;
    public String shop_name;
    public String classify;
    public String dis;
    public String logo;
    public String introduce;
    public String sales;
    public String min_price;
}
