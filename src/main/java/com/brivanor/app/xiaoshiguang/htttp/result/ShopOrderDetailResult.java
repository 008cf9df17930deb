/*
 * Extends HttpResult with a field named list that holds one ShopOrderDetailEntity, not a
 * collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ShopOrderDetailEntity;

public class ShopOrderDetailResult extends HttpResult {
    public ShopOrderDetailEntity list;
}
