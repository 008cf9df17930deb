/*
 * Extends HttpResult with a field named list that holds one ShopBlogsDetailEntity, not a
 * collection.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.ShopBlogsDetailEntity;

public class ShopBlogDetailResult extends HttpResult {
    public ShopBlogsDetailEntity list;
}
