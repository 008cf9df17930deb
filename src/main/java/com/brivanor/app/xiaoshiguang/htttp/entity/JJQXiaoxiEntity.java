/*
 * Message entry whose article_info nests a JJQArticleEntity, null until set; every other field,
 * type included, is a String.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 交际圈消息
 */
public class JJQXiaoxiEntity {
    public String message_id;
    public String is_del;
    /** 1 评论 2 点赞 */
    public String type;
    public String appoint_user_id;
    public String appoint_user_name;
    public String content;
    public String zx_user_head;
    public String zx_user_id;
    public String zx_user_name;
    public String create_time;
    public String article_id;
    public JJQArticleEntity article_info;
}
