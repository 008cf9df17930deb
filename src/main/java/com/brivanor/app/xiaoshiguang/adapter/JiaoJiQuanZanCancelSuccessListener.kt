/*
 * Applies a confirmed unlike to the article held by the parent click listener, reading its
 * adapter, position and holder reference. On code 1 it drops the user's like entry, sets is_zan to
 * 0, redraws the list and collapses the action panel through the holder cast to ItemHolder. Other
 * codes only show the server's res text.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.view.View
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import android.widget.Toast

/**
 * Success handler for the unlike request sent by JiaoJiQuanZanCancelClickListener. Only code 1
 * changes local state.
 */
internal class JiaoJiQuanZanCancelSuccessListener<T>(private val parent: JiaoJiQuanZanCancelClickListener) : Response.Listener<HttpResult> {
    override fun onResponse(result: HttpResult) {
        if (result.code == 1) {
            val user_id = parent.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
            // Remove the current user's entry from the like list
            for (i in 0..parent.adapter.data[parent.position].zan_list.size - 1) {
                // Only the first match is removed. An empty list gives the range 0..-1, which is
                // skipped. The break is required because the range is fixed before removal: with
                // three entries and a match at 1, continuing would call get(2) on a two-entry list
                // and throw.
                if (parent.adapter.data[parent.position].zan_list.get(i).user_id.equals(user_id)) {
                    parent.adapter.data[parent.position].zan_list.removeAt(i)
                    break
                }
            }
            parent.adapter.data[parent.position].is_zan = 0
            parent.adapter.liv.notifyLoadMoreSuccessful(parent.adapter.haveMore)
            (parent.holder1.element as JiaoJiQuanAdapter.ItemHolder).rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.0f, 1.0f, 100))
            parent.adapter.data[parent.position].show_caozuo = false
            (parent.holder1.element as JiaoJiQuanAdapter.ItemHolder).rl_caozuo.visibility = View.GONE
        } else {
            Toast.makeText(parent.adapter.context!!, result.res, Toast.LENGTH_SHORT).show()
        }
    }
}
