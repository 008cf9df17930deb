/*
 * Adds one GroupManageEntity under group_info to the fields of the HttpResult base.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupManageEntity;

public class GroupManageResult extends HttpResult {
    public GroupManageEntity group_info;
}
