/*
 * Carries user_id, name, head and a token string on top of HttpResult.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class LoginResule extends HttpResult {

    public String user_id;
    public String name;
    public String head;
    public String token;

}
