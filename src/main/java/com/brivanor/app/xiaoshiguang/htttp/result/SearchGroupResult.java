/*
 * Carries only a group_id string beyond HttpResult's own fields.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class SearchGroupResult extends HttpResult{
    public String group_id;
}
