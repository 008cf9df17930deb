/*
 * Holds an ArrayList of KefuCenterEntity under list, plus a separate service_call string.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.KefuCenterEntity;

import java.util.ArrayList;

public class QuestionListResult extends HttpResult{
    public ArrayList<KefuCenterEntity> list;
    public String service_call;
}
