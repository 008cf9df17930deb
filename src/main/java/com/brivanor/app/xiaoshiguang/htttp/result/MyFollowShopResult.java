/*
 * Its list is an ArrayList of MyFollowShopEntity; an unset field is null rather than empty.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyFollowShopEntity;

import java.util.ArrayList;

public class MyFollowShopResult extends HttpResult{
    public ArrayList<MyFollowShopEntity> list;
}
