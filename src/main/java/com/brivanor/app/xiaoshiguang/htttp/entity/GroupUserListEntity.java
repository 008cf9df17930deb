/*
 * Member entry used as the element type of GroupInfoEntity.group_user_list.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 群简要信息
 */
public class GroupUserListEntity {
    public String user_id;
    public String name;
    public String head;
    public int type;
}
