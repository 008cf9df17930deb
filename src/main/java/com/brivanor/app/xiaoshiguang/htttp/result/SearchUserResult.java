/*
 * Carries only a user_id string beyond the HttpResult base.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class SearchUserResult extends HttpResult{
    public String user_id;
}
