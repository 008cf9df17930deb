/*
 * Extends HttpResult with a field named list that holds one UserMyInfoEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.UserMyInfoEntity;

public class UserMyInfoResult extends HttpResult {
    public UserMyInfoEntity list;
}
