/*
 * Nearby post for the home feed, held in public fields; counts like zan and comment_count are int,
 * but browse is a String.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 首页附近动态
 */
public class HomeFujinDongtaiEntity {
    public String id;
    public String name;
    public String head;
    public int age;
    public int sex;
    public int vip;
    public int level;
    public String create_time;
    public String dis;
    public String classify;
    public int type;
    public String content;
    public ArrayList<String> img_list;
    public String lat;
    public String lng;
    public String user_id;
    public String browse;
    public int zan;
    public int comment_count;
    public int is_zan;
    public String video_url;
    public String video_thumb;
    /**
     * Both video sizes default to 0, so width divided by height gives NaN until both are set.
     */
    public float video_width;
    public float video_height;
    public int is_ad;
    public String ad_url;
    public String share_url;
    public String share_info;
    public String share_icon;
}
