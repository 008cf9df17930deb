/*
 * Its list field holds one DianpuInfoEntity, not a collection, despite the name.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.DianpuInfoEntity;

public class DianpuResult extends HttpResult{
    public DianpuInfoEntity list;
}
