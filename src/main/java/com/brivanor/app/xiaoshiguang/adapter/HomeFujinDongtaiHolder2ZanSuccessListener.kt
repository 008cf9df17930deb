/*
 * On every response the server's res text is toasted. Only code 1 marks the ItemHolder2 row's item
 * as is_zan 1 and updates its count.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.graphics.Color
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.HttpResult

/**
 * 点赞请求的响应处理
 */
class HomeFujinDongtaiHolder2ZanSuccessListener(val owner:HomeFujinDongtaiHolder2ZanClickListener) : Response.Listener<HttpResult> {

    override fun onResponse(o: HttpResult) {
        Toast.makeText(owner.adapter.context, o.res, Toast.LENGTH_SHORT).show()
        if (o.code == 1) {
            // The owner's holder1 ref must hold an ItemHolder2 when the response arrives, or the
            // cast throws. On success zan rises by one (4 becomes 5), and the row shows like_sel
            // with #FF5B7D count text.
            val holder = owner.holder1.`element` as HomeFujinDongtaiAdapter.ItemHolder2
            holder.img_zan.setImageResource(R.mipmap.like_sel)
            owner.adapter.data[owner.position].is_zan = 1
            owner.adapter.data[owner.position].zan = owner.adapter.data[owner.position].zan+1
            holder.tv_zan.setText(owner.adapter.data[owner.position].zan.toString())
            holder.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
        }
    }
}
