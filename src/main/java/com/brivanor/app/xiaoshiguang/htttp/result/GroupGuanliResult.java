/*
 * Its group_user_list holds GroupGuanliEntity rows; GroupMemberResult uses the same key with a
 * different entity type.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupGuanliEntity;

import java.util.ArrayList;

public class GroupGuanliResult extends HttpResult{
    public ArrayList<GroupGuanliEntity> group_user_list;
}
