/*
 * Member row with vip and type as int and a seletced flag that starts false.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 群组管理
 */
public class GroupGuanliEntity {
    public String user_id;
    public String head;
    public String name;
    public int vip;
    public int type;
    public boolean seletced;
}
