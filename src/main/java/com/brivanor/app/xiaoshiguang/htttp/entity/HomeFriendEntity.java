/*
 * Home-screen friend card; age, dis, lat and lng are text, while sex, vip and level are int.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 首页好友
 */
public class HomeFriendEntity {
    public String id;
    public String name;
    public String head;
    public String age;
    public String login_time;
    public int sex;
    public int vip;
    public int level;
    public String dis;
    public String lat;
    public String lng;
    public String signature;
}
