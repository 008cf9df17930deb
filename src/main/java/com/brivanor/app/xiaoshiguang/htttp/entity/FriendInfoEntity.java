/*
 * Friend profile data: sex, age, level, vip and is_self are int and default to 0, while img_list
 * stays null until an ArrayList is assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 好友基本信息
 */
public class FriendInfoEntity {
    public String user_id;
    public String name;
    public int sex;
    public int age;
    public int level;
    public String head;
    public String remark_name;
    public int vip;
    public String create_time;
    public String province;
    public String city;
    public String area;
    public int is_self;
    public ArrayList<String> img_list;
}
