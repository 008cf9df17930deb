/*
 * Its list field is a single OtherCenterEntity rather than a collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.OtherCenterEntity;

public class OtherCenterResult extends HttpResult{
    public OtherCenterEntity list;
}
