/*
 * Its list field is a single FriendInfoEntity, not a collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.FriendInfoEntity;

public class FriendInfoResult extends HttpResult{
    public FriendInfoEntity list;
}
