/*
 * Carries a single group_id string, as SearchGroupResult also does.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class NewGroupResult extends HttpResult{
    public String group_id;
}
