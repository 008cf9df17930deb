/*
 * Success side of the like request from UserJiaoJiQuanZanClickListener. When the server's code is
 * 1, it appends a JJQZanEntity built from the saved user id and name to the row's zan_list. It
 * then marks the row liked, hides its rl_caozuo panel with a short scale animation and redraws the
 * list. Any other code only toasts the server's res.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQZanEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant

internal class UserJiaoJiQuanZanResponseListener(private val outer: UserJiaoJiQuanZanClickListener) : Response.Listener<HttpResult> {
    override fun onResponse(result: HttpResult) {
        when(result.code){
            1->{
                // If the user id or name was never saved, the empty-string defaults go into the
                // new entry.
                val user_id = outer.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID,"")
                val user_name = outer.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_NAME,"")
                val entity = JJQZanEntity()
                entity.user_id = user_id
                entity.name = user_name
                (outer.adapter.data[outer.position] as JiaoJiQuanEntity).zan_list.add(entity)
                (outer.holder.element as UserJiaoJiQuanAdapter.ItemHolder).rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0,0.0,1.0,1.0,1.0f,1.0f,100))
                (outer.adapter.data[outer.position] as JiaoJiQuanEntity).show_caozuo = false
                (outer.holder.element as UserJiaoJiQuanAdapter.ItemHolder).rl_caozuo.visibility = View.GONE
                (outer.adapter.data[outer.position] as JiaoJiQuanEntity).is_zan = 1
                // Redraws the list through notifyLoadMoreSuccessful and passes the adapter's
                // current haveMore, so the load-more state stays as it was.
                outer.adapter.liv.notifyLoadMoreSuccessful(outer.adapter.haveMore)
            }
            else->{
                Toast.makeText(outer.adapter.context!!,result.res, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
