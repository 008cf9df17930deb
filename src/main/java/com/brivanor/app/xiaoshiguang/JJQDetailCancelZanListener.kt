/*
 * Handles the server reply to withdrawing the current user's zan. On code 1 it removes that user
 * from the entity's zan_list, refreshes adapter_zan, sets is_zan to 0, resets the tv_zan label and
 * hides the rl_caozuo panel of the view in viewRef. Any other code only shows res as a short
 * toast.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import android.widget.Toast
import kotlin.jvm.internal.Ref

class JJQDetailCancelZanListener(
    private val activity: JJQDetailActivity,
    private val entity: JJQDetailEntity,
    private val viewRef: Ref.ObjectRef<View>
) : Response.Listener<HttpResult> {
    override fun onResponse(httpResult: HttpResult) {
        if (httpResult.code == 1) {
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val userId = sp.getString(Constant.SP_USER_ID, "")
            val size = entity.zan_list.size
            // The guard skips an empty list. The loop removes only the first entry whose user_id
            // equals the stored id, and breaks at once so no index shifts mid-loop: with 3 entries
            // and a match at index 1, 2 entries remain.
            if (0 <= size - 1) {
                for (i in 0..size - 1) {
                    if (entity.zan_list.get(i).user_id == userId) {
                        entity.zan_list.removeAt(i)
                        break
                    }
                }
            }
            activity.adapter_zan!!.notifyDataSetChanged()
            entity.is_zan = 0
            viewRef.element.findViewById<TextView>(R.id.tv_zan).setText("赞")
            viewRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).startAnimation(
                AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.0f, 1.0f, 100)
            )
            // The panel is hidden right after its scale animation is started, in the same call.
            viewRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility = View.GONE
        } else {
            Toast.makeText(activity, httpResult.res, Toast.LENGTH_SHORT).show()
        }
    }
}
