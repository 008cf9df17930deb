/*
 * Holds one JJQDetailEntity under article_info, which is null until the field is assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity;

public class JJQDetailResult extends HttpResult{
    public JJQDetailEntity article_info;
}
