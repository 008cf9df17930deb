/*
 * Holds one comment as fifteen String fields, so numeric-looking values such as age, level,
 * reply_num, lat and lng need parsing before any arithmetic.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 评论
 */
public class CommentEntity {
    public String comment_id;
    public String content;
    public String create_time;
    public String user_id;
    public String name;
    public String head;
    public String age;
    public String level;
    public String sex;
    public String vip;
    public String dis;
    public String reply_num;
    public String is_self;
    public String lat;
    public String lng;
}
