/*
 * Plain holder of one user's public profile: id, name, avatar, linked shop, bio, image list and
 * numeric stats, with no behaviour of its own.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

public class UserInfoEntity {
    //用户id
    public String user_id;
    //用户昵称
    public String name;
    //用户头像
    public String head;
    //我的店铺信息
    public String my_shop_id;
    public int is_shop_order;
    public String my_shop_name;
    public int is_open_shop;
    //个人简介
    public String signature;
    //图片列表
    public ArrayList<String> img_list;

    /**
     * These counts and codes are primitive ints, so any that is never assigned reads as 0 rather
     * than null.
     */
    public int level;
    public int sex;
    public int vip;
    public int age;
    public int blogs_count;
    public int follow_count;
    public int shop_count;
    public int order_count;
}
