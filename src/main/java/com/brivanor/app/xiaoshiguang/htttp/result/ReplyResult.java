/*
 * Holds an ArrayList of ReplyEntity under list; ReplyCommentResult uses the same key for a single
 * entity.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ReplyEntity;

import java.util.ArrayList;

public class ReplyResult extends HttpResult{
    public ArrayList<ReplyEntity> list;
}
