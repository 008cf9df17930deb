/*
 * Carries an article_list of JiaoJiQuanEntity, plus the same message_count and message_head pair
 * that JJQUnreadResult carries on its own.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity;

import java.util.ArrayList;

public class JJQResult extends HttpResult{
    public int message_count;
    public String message_head;

    public ArrayList<JiaoJiQuanEntity> article_list;
}
