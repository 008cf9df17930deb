/*
 * Adds one ApplyGroupInfoEntity under group_info to the HttpResult base; it is null until
 * assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ApplyGroupInfoEntity;

public class ApplyGroupInfoResult extends HttpResult{
    public ApplyGroupInfoEntity group_info;
}
