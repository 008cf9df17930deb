/*
 * Group member record with the same four fields as GroupUserListEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 群成员
 */
public class GroupMemberEntity {
    public String user_id;
    public String name;
    public String head;
    public int type;
}
