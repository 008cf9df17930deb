/*
 * Holds an ArrayList of DianpuEntity under list, the same type HomeResult uses for shops.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.DianpuEntity;

import java.util.ArrayList;

public class SearchShopResult extends HttpResult{
    public ArrayList<DianpuEntity> list;
}
