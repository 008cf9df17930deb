/*
 * Its list field holds one MyOrderCommentEntity rather than a collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyOrderCommentEntity;

public class MyOrderCommentResult extends HttpResult{
    public MyOrderCommentEntity list;
}
