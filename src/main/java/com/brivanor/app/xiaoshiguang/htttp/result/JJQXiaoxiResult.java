/*
 * Its message_list is an ArrayList of JJQXiaoxiEntity, which is null if the field is never set.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQXiaoxiEntity;

import java.util.ArrayList;

public class JJQXiaoxiResult extends HttpResult{
    public ArrayList<JJQXiaoxiEntity> message_list;
}
