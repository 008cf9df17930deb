/*
 * Carries an update URL and a version string, plus an int is_must flag.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class CheckResult extends HttpResult{
    public String update_url;
    public String update_versions;
    public int is_must;
}
