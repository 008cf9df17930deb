/*
 * Adds friend_list, an ArrayList of FriendEntity, to HttpResult; it is null until assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.FriendEntity;

import java.util.ArrayList;

public class MyFriendListResule extends HttpResult{
    public ArrayList<FriendEntity> friend_list;
}
