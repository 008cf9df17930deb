/*
 * Adds one orderInfo string to the fields inherited from HttpResult.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class ALiPayResult extends HttpResult{
    public String orderInfo;
}
