/*
 * System message with both the goods_ fields and the blogs_ fields in one type, plus send_user_
 * fields for the sender; only type and status are int, so they default to 0.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 系统消息
 */
public class SystemListEntity {
    public String id;
    public int type;//1赞 2评论 3警告
    public int status;//状态 0/1
    public String create_time;
    public String content;//评论内容
    public String goods_name;
    public String goods_img;
    public String goods_id;
    public String goods_introduce;
    public String type_id;
    public String send_user_id;
    public String send_user_name;
    public String send_user_head;
    public String blogs_type;
    public String blogs_img_url;
    public String blogs_content;
    public String blogs_video_thumb;
}
