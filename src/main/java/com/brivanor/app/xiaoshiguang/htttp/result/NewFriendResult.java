/*
 * Holds an ArrayList of NewFriendEntity under list, which is null when never assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.NewFriendEntity;

import java.util.ArrayList;

public class NewFriendResult extends HttpResult{
    public ArrayList<NewFriendEntity> list;
}
