/*
 * Extends HttpResult with token fields, kept as strings including expires_in, plus an int errcode
 * and errmsg pair.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class WXCodeResult extends HttpResult {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    public int errcode;
    public String errmsg;

}
