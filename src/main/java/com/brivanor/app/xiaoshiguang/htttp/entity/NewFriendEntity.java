/*
 * Request entry keyed by apply_id; type and status are int defaulting to 0, and the rest are
 * String.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 新的好友
 */
public class NewFriendEntity {
    public String apply_id;
    public String user_id;
    public String user_head;
    public String user_name;
    public int type;
    public int status;
    public String content;
    public String create_time;
    public String group_id;
}
