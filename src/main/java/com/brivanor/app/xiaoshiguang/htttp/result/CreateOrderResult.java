/*
 * Carries order_id and money as strings, and is_pass as an int.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class CreateOrderResult extends HttpResult{
    public String order_id;
    public String money;
    public int is_pass;
}
