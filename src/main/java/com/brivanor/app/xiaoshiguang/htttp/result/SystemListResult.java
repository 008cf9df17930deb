/*
 * Extends HttpResult with a list field holding the SystemListEntity items of a response.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.SystemListEntity;

import java.util.ArrayList;

public class SystemListResult extends HttpResult {
    public ArrayList<SystemListEntity> list;
}
