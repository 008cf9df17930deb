/*
 * Its list field holds one MyWalletEntity rather than a list of entries.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyWalletEntity;

public class MyWalletResult extends HttpResult{
    public MyWalletEntity list;
}
