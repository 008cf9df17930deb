/*
 * Holds an ArrayList of MyDianpuEntity under list, which is null until the field is set.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.MyDianpuEntity;

import java.util.ArrayList;

public class QuanbuOrderResult extends HttpResult{
    public ArrayList<MyDianpuEntity> list;
}
