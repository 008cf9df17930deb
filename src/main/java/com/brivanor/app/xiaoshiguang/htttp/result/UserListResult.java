/*
 * Extends HttpResult with user_list, holding HomeFriendEntity items rather than a field called
 * list.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFriendEntity;

import java.util.ArrayList;

public class UserListResult extends HttpResult {
    public ArrayList<HomeFriendEntity> user_list;
}
