/*
 * Extends HttpResult with a field named list that holds one SubmitOrderEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.SubmitOrderEntity;

public class SubmitOrderResult extends HttpResult {
    public SubmitOrderEntity list;
}
