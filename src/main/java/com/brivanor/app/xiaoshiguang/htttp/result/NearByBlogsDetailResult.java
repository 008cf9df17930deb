/*
 * Its list field holds a single NearByBlogsDetailEntity, not a collection, despite its name.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.NearByBlogsDetailEntity;

public class NearByBlogsDetailResult extends HttpResult{
    public NearByBlogsDetailEntity list;
}
