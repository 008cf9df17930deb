/*
 * Its list field holds one OrderPayEntity, not a collection, despite the name.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.OrderPayEntity;

public class OrderPayResult extends HttpResult{
    public OrderPayEntity list;
}
