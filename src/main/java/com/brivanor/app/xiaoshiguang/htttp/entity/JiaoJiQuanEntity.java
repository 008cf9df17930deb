/*
 * Feed item with the same fields as JJQDetailEntity plus show_caozuo; the nested comment_list and
 * zan_list are null until assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 交际圈消息
 */
public class JiaoJiQuanEntity {
    public String article_id;
    public String user_id;
    public int type;
    public String content;
    public String head;
    public String name;
    public String create_time;
    public ArrayList<String> img_list;
    public int browse;
    public int zan_count;
    public int is_self;
    public ArrayList<JJQCommentEntity> comment_list;
    public ArrayList<JJQZanEntity> zan_list;
    /**
     * The one field JJQDetailEntity lacks; it starts false, so filling this object from a detail
     * record leaves it false.
     */
    public boolean show_caozuo;
    public int is_zan;
    public float video_width;
    public float video_height;
    public String video_url;
    public String video_thumb;
}
