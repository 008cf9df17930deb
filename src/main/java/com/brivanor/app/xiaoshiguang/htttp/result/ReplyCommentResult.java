/*
 * Its list holds one ReplyEntity, whereas ReplyResult holds an ArrayList of them.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ReplyEntity;

public class ReplyCommentResult extends HttpResult{
    public ReplyEntity list;
}
