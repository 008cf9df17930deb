/*
 * Carries rong_token plus the user's id, name and head as strings.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class RongTokenResult extends HttpResult{
    public String rong_token;
    public String name;
    public String user_id;
    public String head;
}
