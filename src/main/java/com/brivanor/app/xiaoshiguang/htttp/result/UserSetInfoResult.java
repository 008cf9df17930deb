/*
 * Extends HttpResult with a single int field, is_pass.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class UserSetInfoResult extends HttpResult {
    public int is_pass;
}
