/*
 * Shop comment record; age, sex and vip are int here, unlike the String fields of CommentEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 店铺评论
 */
public class DianPuPinglunEntity {
    public String user_id;
    public String name;
    public String head;
    public int age;
    public int sex;
    public String level;
    public int vip;
    public String create_time;
    public String comment;
}
