/*
 * Adds the current user's like on an ItemHolder3 article row. The click posts the encrypted token
 * and article_id to the like endpoint. On code 1 the response listener appends a JJQZanEntity made
 * from the stored user id and name to zan_list. It then hides rl_caozuo with an animation, clears
 * show_caozuo, sets is_zan to 1 and passes haveMore to liv. Any other code toasts the server
 * message, and a network error toasts the check-network string.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.view.View
import android.widget.Toast

import com.android.volley.Request.Method
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQZanEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant

import kotlin.jvm.internal.Ref

/**
 * holder1.element is cast to ItemHolder3 at each use inside the response handler, so the ref must
 * hold an ItemHolder3 by then.
 */
class UserJiaoJiQuanHolder3ZanClickListener(private val adapter:UserJiaoJiQuanAdapter,private val position:Int,
                       private val holder1:Ref.ObjectRef<Any>):View.OnClickListener{
    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The cast to JiaoJiQuanEntity throws if the element at position is of another type. The
        // same position is used again inside the response handler.
        val jiami_id = AesUtils.encrypt((adapter.data[position] as JiaoJiQuanEntity).article_id, Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("article_id", jiami_id)
        val request1 = GsonRequest<HttpResult>(Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN, HttpResult::class.java, null,
                Response.Listener { o ->
                    if (o.code == 1) {
                        val user_id = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
                        val user_name = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_NAME, "")
                        val entity = JJQZanEntity()
                        entity.user_id = user_id
                        // name and user_id are empty strings when the preference is missing. The
                        // entry goes to the end of zan_list, so for example 4 likes become 5.
                        entity.name = user_name
                        (adapter.data[position] as JiaoJiQuanEntity).zan_list.add(entity)
                        (holder1.element as UserJiaoJiQuanAdapter.ItemHolder3).rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1f, 1f, 100))
                        (adapter.data[position] as JiaoJiQuanEntity).show_caozuo = false
                        (holder1.element as UserJiaoJiQuanAdapter.ItemHolder3).rl_caozuo.visibility = View.GONE
                        (adapter.data[position] as JiaoJiQuanEntity).is_zan = 1
                        adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)
                    } else {
                        Toast.makeText(adapter.context!!, o.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { volleyError ->
                    System.out.print("error " + volleyError)
                    Toast.makeText(adapter.context!!, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request1.params = params
        adapter.mQueue!!.add(request1)
    }
}
