/*
 * Carries a single pass_key string beyond the HttpResult base.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class PayPassCodeResult extends HttpResult{
    public String pass_key;
}
