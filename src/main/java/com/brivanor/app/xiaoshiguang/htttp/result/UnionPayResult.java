/*
 * Extends HttpResult with a single orderInfo string.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class UnionPayResult extends HttpResult {
    public String orderInfo;
}
