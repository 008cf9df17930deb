/*
 * Applies a zan-cancel response to an ItemHolder1 row. The server's res text is always toasted,
 * but only code 1 sets the item's is_zan to 0 and lowers zan by one.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.graphics.Color
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.HttpResult

class HomeFujinDongtaiHolder1CancelZanSuccessListener(val owner:HomeFujinDongtaiHolder1ZanClickListener) : Response.Listener<HttpResult> {

    override fun onResponse(o: HttpResult) {
        Toast.makeText(owner.adapter.context, o.res, Toast.LENGTH_SHORT).show()
        if (o.code == 1) {
            owner.adapter.data[owner.position].is_zan = 0
            owner.adapter.data[owner.position].zan = owner.adapter.data[owner.position].zan-1
            // The holder is read from the shared ref only when the response arrives. It must hold
            // an ItemHolder1 by then, or the cast throws. On code 1 the row shows the like icon,
            // the new count and grey text, so a count of 5 becomes 4.
            val holder = owner.holder1.`element` as HomeFujinDongtaiAdapter.ItemHolder1
            holder.img_zan.setImageResource(R.mipmap.like)
            holder.tv_zan.setText(owner.adapter.data[owner.position].zan.toString())
            holder.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
        }
    }
}
