/*
 * Reply handler that VideoZanListener queues for a like on one ItemHolderVideo row. It always
 * toasts the server's res first. Only on code 1 does it change the row's data and, when the holder
 * still shows that row, its views.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.graphics.Color
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import kotlin.jvm.internal.Ref

/**
 * Like-success handler for ItemHolderVideo rows. When code is 1 it sets is_zan to 1, raises zan by
 * one (e.g. 7 to 8) and switches to like_sel.
 */
internal class VideoZanSuccessListener(private val adapter: ShopDongtaiAdapter, private val position: Int, private val holder1: Ref.ObjectRef<*>) : Response.Listener<HttpResult> {

    override fun onResponse(o: HttpResult) {
        Toast.makeText(adapter.context, o.res, Toast.LENGTH_SHORT).show()
        if (o.code == 1) {
            adapter.data!![position].is_zan = 1
            adapter.data!![position].zan = adapter.data!![position].zan + 1
            // The holder may have been recycled for another row during the request. The data is
            // changed anyway, but the views are only updated when adapterPosition still equals
            // position.
            if ((holder1.element as ShopDongtaiAdapter.ItemHolderVideo).adapterPosition == position) {
                (holder1.element as ShopDongtaiAdapter.ItemHolderVideo).img_zan.setImageResource(R.mipmap.like_sel)
                (holder1.element as ShopDongtaiAdapter.ItemHolderVideo).tv_zan.text = adapter.data!![position].zan.toString()
                (holder1.element as ShopDongtaiAdapter.ItemHolderVideo).tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
            }
        }
    }
}
