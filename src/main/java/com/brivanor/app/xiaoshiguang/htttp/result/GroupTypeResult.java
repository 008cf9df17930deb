/*
 * Its type_list is an ArrayList of GroupTypeEntity, which stays null when never assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupTypeEntity;

import java.util.ArrayList;

public class GroupTypeResult extends HttpResult{
    public ArrayList<GroupTypeEntity> type_list;
}
