/*
 * Carries a single phone string beyond the HttpResult base.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class SendCodeResult extends HttpResult{
    public String phone;

}
