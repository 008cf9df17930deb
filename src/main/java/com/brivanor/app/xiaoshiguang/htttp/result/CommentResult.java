/*
 * Its list field holds a single JJQCommentEntity rather than a collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQCommentEntity;

public class CommentResult extends HttpResult{
    public JJQCommentEntity list;
}
