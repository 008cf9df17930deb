/*
 * Its list field holds one MyRenzhengEntity, not a collection, despite the name.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyRenzhengEntity;

public class MyRenzhengResult extends HttpResult{
    public MyRenzhengEntity list;
}
