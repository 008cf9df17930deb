/*
 * Another user's profile: personal data, eight int verification flags ending in _at, and two
 * String lists, img_list and blogs_img_list, each null until assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 他人个人中心
 */
public class OtherCenterEntity {
    public String user_id;
    public String name;
    public String head;
    public int age;
    public int sex;
    public String astro;
    public String job;
    public String explain;
    public int level;
    public int vip;
    public String create_time;
    public int blogs_count;
    public String province;
    public String city;
    public String area;
    public int is_self;//1自己
    public int is_friend;//1是好友 0不是
    public String signature;
    public String remark_name;
    /**
     * These eight flags match those of MyRenzhengEntity by name, though they are declared in a
     * different order.
     */
    public int weibo_at;
    public int wx_at;
    public int qq_at;
    public int company_at;
    public int phone_at;
    public int bank_at;
    public int ali_at;
    public int id_card_at;
    public ArrayList<String> img_list;
    public ArrayList<String> blogs_img_list;
}
