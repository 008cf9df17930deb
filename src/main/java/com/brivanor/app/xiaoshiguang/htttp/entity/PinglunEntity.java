/*
 * Comment with a reply_list of ReplyEntity, null until set; reply_num is int, but level and
 * is_self are String, whereas ReplyEntity types them as int.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 评论
 */
public class PinglunEntity {
    public String comment_id;
    public String user_id;
    public String name;
    public String head;
    public String create_time;
    public String content;
    public String age;
    public int sex;
    public String level;
    public int vip;
    public int reply_num;
    public String is_self;
    public String lat;
    public String lng;
    public String dis;
    public ArrayList<ReplyEntity> reply_list;
}
