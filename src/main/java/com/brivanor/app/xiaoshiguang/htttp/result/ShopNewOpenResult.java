/*
 * Extends HttpResult with a single shop_id string.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class ShopNewOpenResult extends HttpResult {
    public String shop_id;
}
