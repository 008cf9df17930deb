/*
 * Extends HttpResult with a list field holding the TishengEntity items of a response.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.TishengEntity;

import java.util.ArrayList;

public class TishengResult extends HttpResult {
    public ArrayList<TishengEntity> list;
}
