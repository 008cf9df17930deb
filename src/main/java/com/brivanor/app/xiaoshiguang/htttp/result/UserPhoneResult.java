/*
 * Extends HttpResult with a single phone string.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class UserPhoneResult extends HttpResult {
    public String phone;
}
