/*
 * Handles the server reply to adding the current user's zan. On code 1 it builds a JJQZanEntity
 * from the id, name and head stored in SP_USER preferences and appends it to zan_list. It then
 * hides rl_caozuo with an animation, sets is_zan to 1, relabels tv_zan and refreshes adapter_zan.
 * Other codes show res as a toast.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQZanEntity
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import kotlin.jvm.internal.Ref

class JJQDetailZanSuccessListener(
    private val activity: JJQDetailActivity,
    private val entity: JJQDetailEntity,
    private val viewRef: Ref.ObjectRef<View>
) : Response.Listener<HttpResult> {
    override fun onResponse(httpResult: HttpResult) {
        if (httpResult.code == 1) {
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val userId = sp.getString(Constant.SP_USER_ID, "")
            val name = sp.getString(Constant.SP_USER_NAME, "")
            val head = sp.getString(Constant.SP_USER_HEAD, "")
            val item = JJQZanEntity()
            item.user_id = userId
            item.name = name
            item.head = head
            // The new entry goes at the end of zan_list; the list is not searched for an existing
            // entry first.
            entity.zan_list.add(item)
            viewRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).startAnimation(
                AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.0f, 1.0f, 100)
            )
            viewRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility = View.GONE
            entity.is_zan = 1
            viewRef.element.findViewById<TextView>(R.id.tv_zan).setText("取消")
            // adapter_zan is refreshed last, after zan_list and is_zan are updated.
            activity.adapter_zan!!.notifyDataSetChanged()
        } else {
            Toast.makeText(activity, httpResult.res, Toast.LENGTH_SHORT).show()
        }
    }
}
