/*
 * Adds one int, apply_num, to HttpResult; it reads 0 if never set.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class AddApplyCountResult extends HttpResult {
    public int apply_num;
}
