/*
 * A group reference: group_id, logo and group_name as String.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 我的群组
 */
public class MyGroupEntity {
    public String group_id;
    public String logo;
    public String group_name;
}
