/*
 * Holds user_id and rong_token strings, a subset of the fields of RongTokenResult.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class OnlineServiceResult extends HttpResult{
    public String user_id;
    public String rong_token;
}
