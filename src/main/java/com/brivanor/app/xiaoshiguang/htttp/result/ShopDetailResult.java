/*
 * Extends HttpResult with a field named list that holds one ShopDetailEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ShopDetailEntity;

public class ShopDetailResult extends HttpResult {
    public ShopDetailEntity list;
}
