/*
 * Group profile whose member list is an ArrayList of GroupUserListEntity, null until assigned;
 * max, is_stick, my_type and is_open are int fields defaulting to 0.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 群资料
 */
public class GroupInfoEntity {
    public String group_id;
    public String logo;
    public String group_name;
    public String group_user_count;
    public int max;
    public int is_stick;
    public String notice;
    public String notice_time;
    public int my_type;
    public int is_open;
    public ArrayList<GroupUserListEntity> group_user_list;
}
