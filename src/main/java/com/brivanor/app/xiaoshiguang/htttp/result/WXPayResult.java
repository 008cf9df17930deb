/*
 * Extends HttpResult with an orderInfo field that holds a WXPayEntity, not a string.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.WXPayEntity;

public class WXPayResult extends HttpResult {
    public WXPayEntity orderInfo;
}
