/*
 * Holds an ArrayList of FujinGroupEntity under list; it is null until assigned, so check it before
 * iterating.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.FujinGroupEntity;

import java.util.ArrayList;

public class FujinGroupResult extends HttpResult{
    public ArrayList<FujinGroupEntity> list;
}
