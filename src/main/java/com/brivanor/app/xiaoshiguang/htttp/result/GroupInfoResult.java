/*
 * Holds one GroupInfoEntity under group_info, the same key that GroupManageResult and
 * ApplyGroupInfoResult use.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupInfoEntity;

public class GroupInfoResult extends HttpResult{
    public GroupInfoEntity group_info;
}
