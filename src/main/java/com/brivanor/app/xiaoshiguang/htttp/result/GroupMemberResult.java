/*
 * Lists GroupMemberEntity rows under group_user_list, the same key that GroupGuanliResult reads as
 * GroupGuanliEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupMemberEntity;

import java.util.ArrayList;

public class GroupMemberResult extends HttpResult{
    public ArrayList<GroupMemberEntity> group_user_list;
}
