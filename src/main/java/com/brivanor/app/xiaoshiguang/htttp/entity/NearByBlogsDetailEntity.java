/*
 * Detail of a nearby post, much like HomeFujinDongtaiEntity but keyed by blogs_id, without
 * classify, and with a comment_list of PinglunEntity whose items nest their own reply_list.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 附近动态详情
 */
public class NearByBlogsDetailEntity {
    public String blogs_id;
    public String user_id;
    public int type;
    public String name;
    public String head;
    public int age;
    public int sex;
    public int vip;
    public int level;
    public String create_time;
    public String dis;
    public String content;
    public ArrayList<String> img_list;
    public String lat;
    public String lng;
    public String browse;
    public int zan;
    public int comment_count;
    public int is_zan;
    public String video_url;
    public String video_thumb;
    public float video_width;
    public float video_height;
    /**
     * Null until assigned, so an absent list is not the same as an empty one.
     */
    public ArrayList<PinglunEntity> comment_list;
    public int is_ad;
    public String ad_url;
    public String share_url;
    public String share_info;
    public String share_icon;
}
