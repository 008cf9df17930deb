/*
 * Handles the reply to the unlike request sent by JiaoJiQuanHolder3ZanCancelClickListener, reading
 * adapter, position and holder1 from that listener. Code 1 removes the current user's first
 * matching entry from zan_list, sets is_zan to 0 and redraws. It then starts the animation on the
 * ItemHolder3 rl_caozuo panel and hides it. Any other code toasts res.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant

class JiaoJiQuanHolder3ZanCancelSuccessListener(private val listener: JiaoJiQuanHolder3ZanCancelClickListener) : Response.Listener<HttpResult> {
    override fun onResponse(it: HttpResult) {
        if (it.code == 1) {
            val user_id = listener.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")

            // The break right after removeAt keeps the loop from stepping past the shortened list.
            // An empty zan_list gives the empty range 0..-1.
            for (i in 0..(listener.adapter.data[listener.position]).zan_list.size - 1) {
                if ((listener.adapter.data[listener.position]).zan_list[i].user_id == user_id) {
                    (listener.adapter.data[listener.position]).zan_list.removeAt(i)
                    break
                }
            }

            (listener.adapter.data[listener.position]).is_zan = 0
            listener.adapter.liv.notifyLoadMoreSuccessful(listener.adapter.haveMore)

            (listener.holder1.element as JiaoJiQuanAdapter.ItemHolder3).rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1f, 1f, 100))
            (listener.adapter.data[listener.position]).show_caozuo = false
            (listener.holder1.element as JiaoJiQuanAdapter.ItemHolder3).rl_caozuo.visibility = View.GONE
        } else {
            Toast.makeText(listener.adapter.context!!, it.res, Toast.LENGTH_SHORT).show()
        }
    }
}
