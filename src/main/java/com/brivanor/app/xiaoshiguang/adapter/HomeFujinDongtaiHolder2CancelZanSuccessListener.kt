/*
 * Applies a zan-cancel response to an ItemHolder2 row. The server's res text is always toasted,
 * but only code 1 resets is_zan to 0 and lowers zan by one.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.graphics.Color
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.HttpResult

class HomeFujinDongtaiHolder2CancelZanSuccessListener(val owner:HomeFujinDongtaiHolder2ZanClickListener) : Response.Listener<HttpResult> {

    override fun onResponse(o: HttpResult) {
        Toast.makeText(owner.adapter.context, o.res, Toast.LENGTH_SHORT).show()
        if (o.code == 1) {
            owner.adapter.data[owner.position].is_zan = 0
            owner.adapter.data[owner.position].zan = owner.adapter.data[owner.position].zan-1
            // The owner's holder1 ref must hold an ItemHolder2 when the response arrives, or the
            // cast throws. On success the row gets the like icon, the new count (5 becomes 4) and
            // grey #9a9eac text.
            val holder = owner.holder1.`element` as HomeFujinDongtaiAdapter.ItemHolder2
            holder.img_zan.setImageResource(R.mipmap.like)
            holder.tv_zan.setText(owner.adapter.data[owner.position].zan.toString())
            holder.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
        }
    }
}
