/*
 * Its list field is a single MyVipEntity, not a collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyVipEntity;

public class MyVipInfoResult extends HttpResult{
    public MyVipEntity list;
}
