/*
 * Holds an ArrayList of MyGroupEntity under list, which is null when never assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyGroupEntity;

import java.util.ArrayList;

public class MyGroupResult extends HttpResult{
    public ArrayList<MyGroupEntity> list;
}
