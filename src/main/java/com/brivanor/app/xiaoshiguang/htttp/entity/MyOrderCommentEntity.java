/*
 * Shop data in which sales is int and star is float, both 0 until set, and the rest is text.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 评价界面
 */
public class MyOrderCommentEntity {
    public String shop_id;
    public String logo;
    public String shop_name;
    public int sales;
    public String introduce;
    public String classify;
    public String dis;
    public String lat;
    public String lng;
    public float star;
}
