/*
 * Group data is held in public fields with no logic; lat and lng are text, and the three int
 * fields default to 0.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 申请创建商家群，群的基本信息
 */
public class ApplyGroupInfoEntity {
    public String group_id;
    public String group_name;
    public String logo;
    public String classify_id;
    public String classify_name;
    public String location;
    public String lat;
    public String lng;
    public String introduce;
    public int max;
    public int group_num;
    public int is_join;
}
