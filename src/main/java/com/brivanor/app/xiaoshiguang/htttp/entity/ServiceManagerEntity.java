/*
 * Goods entry with price and yy_price as text, and status and is_show as int.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 服务管理
 */
public class ServiceManagerEntity {
    public String goods_id;
    public String name;
    public String price;
    public String yy_price;
    public String introduce;
    public String img_url;
    public int status;
    public int is_show;
}
