/*
 * Shop post detail carrying both id and shop_blogs_id, a comment_list of PinglunEntity and an
 * img_list, each list null until assigned; it has no is_ad or ad_url fields.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 商家动态详情
 */
public class ShopBlogsDetailEntity {
    public String id;
    public int type;
    public String shop_blogs_id;
    public String user_id;
    public String name;
    public String head;
    public String content;
    public String lat;
    public String lng;
    public String video_url;
    public String video_thumb;
    public float video_width;
    public float video_height;
    public String browse;
    public String share_url;
    public String share_info;
    public String share_icon;
    public int zan;
    public String create_time;
    public int comment_count;
    /**
     * Items are PinglunEntity, so each comment may nest its own reply_list.
     */
    public ArrayList<PinglunEntity> comment_list;
    public ArrayList<String> img_list;
    public String shop_id;
    public String dis;
    public int is_zan;
}
