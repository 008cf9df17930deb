/*
 * Holds an ArrayList of MyOrderEntity under list, which is null until the field is set.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyOrderEntity;

import java.util.ArrayList;

public class MyOrderListResult extends HttpResult{
    public ArrayList<MyOrderEntity> list;
}
