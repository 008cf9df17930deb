/*
 * One friend entry with text fields, a selected flag that defaults to false, and an int resourse.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 好友
 */
public class FriendEntity {
    public String user_id;
    public String name;
    public String head;
    public boolean selected;
    public int resourse;
    public String content;
    public String time;
}
