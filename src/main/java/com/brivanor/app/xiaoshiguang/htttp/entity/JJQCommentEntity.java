/*
 * Element of the comment_list in JJQDetailEntity and JiaoJiQuanEntity; all eight fields are
 * String.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 交际网评论
 */
public class JJQCommentEntity {
    public String content;
    public String user_id;
    public String appoint_user_id;
    public String head;
    public String name;
    public String appoint_user_name;
    public String create_time;
    public String comment_id;
}
