/*
 * Its list field holds a single MyDianpuResultEntity, not a collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyDianpuResultEntity;

public class MyDianpuResult extends HttpResult{
    public MyDianpuResultEntity list;
}
