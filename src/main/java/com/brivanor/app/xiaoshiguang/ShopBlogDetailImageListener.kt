/*
 * Opens DatuActivity from the parent listener's activity with the blog's full img_list as
 * "_url_list", always starting at position 0 regardless of which view was clicked.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.view.View

import com.brivanor.app.xiaoshiguang.htttp.result.ShopBlogDetailResult

internal class ShopBlogDetailImageListener(private val parent: ShopBlogDetailRequestListener<*>, private val detail: ShopBlogDetailResult) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(parent!!.activity, DatuActivity::class.java)
        val array = ArrayList<String>()
        array.addAll(detail!!.list.img_list)
        intent.putExtra("position", 0)
        intent.putExtra("_url_list", array)
        parent!!.activity.startActivity(intent)
    }
}
