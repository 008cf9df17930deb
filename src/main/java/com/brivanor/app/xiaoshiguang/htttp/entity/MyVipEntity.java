/*
 * VIP record: end_day is text and vip is an int.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * vip信息
 */
public class MyVipEntity {
    public String user_id;
    public String name;
    public String head;
    public String end_day;
    public int vip;//9999 永久
}
