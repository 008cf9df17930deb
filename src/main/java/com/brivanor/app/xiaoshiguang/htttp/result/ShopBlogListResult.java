/*
 * Extends HttpResult with a list field holding the ShopBlogEntity items of a response.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ShopBlogEntity;

import java.util.ArrayList;

public class ShopBlogListResult extends HttpResult {
    public ArrayList<ShopBlogEntity> list;
}
