/*
 * Extends HttpResult with a list field holding the ServiceManagerEntity items of a response.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ServiceManagerEntity;

import java.util.ArrayList;

public class ServiceManagerResult extends HttpResult {
    public ArrayList<ServiceManagerEntity> list;
}
