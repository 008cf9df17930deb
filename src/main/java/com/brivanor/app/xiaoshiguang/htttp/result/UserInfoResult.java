/*
 * Extends HttpResult with a field named list that holds one UserInfoEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.UserInfoEntity;

public class UserInfoResult extends HttpResult {
    public UserInfoEntity list;
}
