/*
 * Element of PinglunEntity.reply_list; the reply text is in reply_content, and sex, level, vip and
 * is_self are int defaulting to 0.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 回复列表
 */
public class ReplyEntity {
    public String reply_id;
    public String user_id;
    public String appoint_user_id;
    public String name;
    public String appoint_user_name;
    public String head;
    public String reply_content;
    public String create_time;
    public String age;
    public int sex;
    public int level;
    public int vip;
    public String dis;
    public int is_self;
}
