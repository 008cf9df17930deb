/*
 * Handles the server's reply to a zan request. When the code is 1, it adds a JJQZanEntity built
 * from the stored user id and name to the clicked item's zan_list. It then hides that row's
 * rl_caozuo panel with a scale animation, records show_caozuo false and is_zan 1 on the item, and
 * redraws the list through liv. Any other code shows the server's res text. The item and the
 * holder are read from the ZanClickListener when the reply arrives.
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

internal class ZanResponseListener(private val click: ZanClickListener) : Response.Listener<HttpResult> {

    override fun onResponse(o: HttpResult) {
        if (o.code == 1) {
            val user_id = click.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
            val user_name = click.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_NAME, "")
            val entity = JJQZanEntity()
            entity.user_id = user_id
            entity.name = user_name
            (click.adapter.data[click.position] as JiaoJiQuanEntity).zan_list!!.add(entity)
            // The held holder must be a JiaoJiQuanAdapter.ItemHolder, or this cast throws after
            // zan_list has already been updated.
            val holder1 = click.holder1.element as JiaoJiQuanAdapter.ItemHolder
            holder1.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.0f, 1.0f, 100))
            (click.adapter.data[click.position] as JiaoJiQuanEntity).show_caozuo = false
            holder1.rl_caozuo.visibility = View.GONE
            (click.adapter.data[click.position] as JiaoJiQuanEntity).is_zan = 1
            click.adapter.liv!!.notifyLoadMoreSuccessful(click.adapter.haveMore)
        } else {
            Toast.makeText(click.adapter.context!!, o.res, Toast.LENGTH_SHORT).show()
        }
    }
}
