/*
 * Holds only an int message_count and a message_head string.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class JJQUnreadResult extends HttpResult{
    public int message_count;
    public String message_head;
}
