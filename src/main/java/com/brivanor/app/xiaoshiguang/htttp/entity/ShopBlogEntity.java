/*
 * Shop post in the feed with the video, share, ad and counter fields of HomeFujinDongtaiEntity
 * plus shop_id; zan and comment_count are int, browse is text.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 商家动态
 */
public class ShopBlogEntity {
    public String id;
    public String shop_id;
    public String user_id;
    public String name;
    public String head;
    public String dis;
    public int type;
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
    /**
     * Both float sizes default to 0, so check both before computing an aspect ratio.
     */
    public float video_width;
    public float video_height;
    public String create_time;
    public int is_ad;
    public String ad_url;
    public String share_url;
    public String share_info;
    public String share_icon;
}
