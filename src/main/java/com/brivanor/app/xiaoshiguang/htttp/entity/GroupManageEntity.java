/*
 * Group settings in nine String fields, lat and lng among them as text, plus max and my_type as
 * int.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 群组管理
 */
public class GroupManageEntity {
    public String group_id;
    public String logo;
    public String group_name;
    public String classify_id;
    public String introduce;
    public String classify_name;
    public String location;
    public String lat;
    public String lng;
    public int max;
    public int my_type;
}
