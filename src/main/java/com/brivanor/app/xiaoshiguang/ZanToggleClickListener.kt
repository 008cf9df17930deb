/*
 * Toggles the current user's like on an article. The entity's is_zan flag decides whether the
 * encrypted token and article id go to the cancel-like endpoint or the like endpoint. Local state
 * changes only on a response with code 1: the user's entry is removed from or appended to
 * zan_list, is_zan flips, adapter_zan is refreshed, tv_zan's label switches, and the rl_caozuo
 * panel in the view held by viewRef is animated and hidden. Any other code shows the server's res
 * text, and a network error shows a connectivity message.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQZanEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import kotlin.jvm.internal.Ref

/**
 * viewRef.element must be a View that contains tv_zan and rl_caozuo. The activity must already
 * have mQueue and adapter_zan set, or the casts and the !! operators throw.
 */
internal class ZanToggleClickListener(private val activity: JJQDetailActivity, private val entity: JJQDetailEntity, private val viewRef: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A value of 1 takes the cancel branch, and any other value, such as 0, takes the like
        // branch.
        if (entity.is_zan == 1) {
            // 取消赞
            val params = HashMap<String, String>()
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")

            // The params are built exactly as in the like branch, and only the endpoint differs.
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("article_id", jiami_id)

            LogUtils.print("zan_cancel")
            val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN_CANCEL, HttpResult::class.java, null,
                    Response.Listener<HttpResult> { httpResult ->
                        if (httpResult.code == 1) {
                            // The stored user id identifies which zan_list entry belongs to the
                            // current user.
                            val user_id = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
                            // Only the first entry with a matching user_id is removed. The break
                            // also stops the loop before removeAt shifts later indices. If nothing
                            // matches, the list stays as it is, but is_zan still becomes 0.
                            for (i in entity.zan_list.indices) {
                                if (entity.zan_list[i].user_id == user_id) {
                                    entity.zan_list.removeAt(i)
                                    break
                                }
                            }
                            activity.adapter_zan!!.notifyDataSetChanged()
                            entity.is_zan = 0
                            val tv_zan = (viewRef.element as View).findViewById<TextView>(R.id.tv_zan)
                            // After a cancel, the label offers liking again.
                            tv_zan.text = "赞"
                            val scaleAnimation = AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.0f, 1.0f, 100)
                            (viewRef.element as View).findViewById<LinearLayout>(R.id.rl_caozuo).startAnimation(scaleAnimation)
                            val rl_caozuo = (viewRef.element as View).findViewById<LinearLayout>(R.id.rl_caozuo)
                            // GONE is set right after the animation starts, so the panel leaves
                            // the layout at once.
                            rl_caozuo.visibility = View.GONE
                        } else
                            Toast.makeText(activity, httpResult.res, Toast.LENGTH_SHORT).show()
                    },
                    Response.ErrorListener { error ->
                        print("error $error")
                        Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })

            request.setParams(params)
            // Only the request is queued here. is_zan changes when the response arrives, so a
            // second tap before then takes this same branch again.
            activity.mQueue!!.add(request)
        } else {
            // 赞
            val params = HashMap<String, String>()
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

            val token = sp.getString(Constant.SP_USER_TOKLEN, "")

            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("article_id", jiami_id)

            val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN, HttpResult::class.java, null,
                    Response.Listener<HttpResult> { httpResult ->
                        if (httpResult.code == 1) {
                            val user_id = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
                            // Name and head come from the stored profile, so the new entry can be
                            // shown without a refetch.
                            val user_name = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_NAME, "")
                            val user_head = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_HEAD, "")
                            // This local entity shadows the constructor property, so the article
                            // entity is reached through this@ZanToggleClickListener below.
                            val entity = JJQZanEntity()
                            entity.user_id = user_id
                            entity.name = user_name
                            entity.head = user_head
                            // The new like is appended, so it ends up last in zan_list.
                            this@ZanToggleClickListener.entity.zan_list.add(entity)
                            val scaleAnimation = AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.0f, 1.0f, 100)
                            (viewRef.element as View).findViewById<LinearLayout>(R.id.rl_caozuo).startAnimation(scaleAnimation)
                            val rl_caozuo = (viewRef.element as View).findViewById<LinearLayout>(R.id.rl_caozuo)
                            rl_caozuo.visibility = View.GONE
                            this@ZanToggleClickListener.entity.is_zan = 1
                            val tv_zan = (viewRef.element as View).findViewById<TextView>(R.id.tv_zan)
                            // After a like, the label offers cancelling.
                            tv_zan.text = "取消"
                            activity.adapter_zan!!.notifyDataSetChanged()
                        } else
                            Toast.makeText(activity, httpResult.res, Toast.LENGTH_SHORT).show()
                    },
                    Response.ErrorListener { error ->
                        print("error $error")
                        Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })

            request.setParams(params)
            activity.mQueue!!.add(request)
        }
    }
}
