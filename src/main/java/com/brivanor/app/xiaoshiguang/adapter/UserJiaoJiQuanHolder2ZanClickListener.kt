/*
 * Adds the current user's like to an ItemHolder2 article row. The click encrypts the stored token
 * and the row's article_id and posts them to the like endpoint, and nothing local changes until
 * the response. On code 1 the listener appends a JJQZanEntity built from the stored user id and
 * name to zan_list. It then hides rl_caozuo with an animation, sets show_caozuo to false, sets
 * is_zan to 1 and finally passes haveMore to liv. Other codes and network errors only show a
 * toast.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.view.View
import android.widget.Toast
import com.android.volley.Request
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

class UserJiaoJiQuanHolder2ZanClickListener(private val adapter: UserJiaoJiQuanAdapter, pos: Int, holder: Ref.ObjectRef<out UserJiaoJiQuanAdapter.ItemHolder2>) : View.OnClickListener {
    private val position = pos
    private val holder1 = holder
    override fun onClick(v: View?) {
        var params: MutableMap<String, String> = HashMap()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token: String = sp.getString(Constant.SP_USER_TOKLEN, "")
        val tokenJiaMi = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

        val jiaoJiQuanEntity: JiaoJiQuanEntity = adapter.data[position] as JiaoJiQuanEntity
        val id = jiaoJiQuanEntity.article_id
        val jiaMi = AesUtils.encrypt(id, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = tokenJiaMi
        params["article_id"] = jiaMi

        val request: GsonRequest<HttpResult> = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN, HttpResult::class.java, null, Response.Listener {
            if (it.code == 1) {
                val user_id = adapter.context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
                val user_name = adapter.context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_NAME, "")
                // The new entry goes to the end of zan_list. A list of 2 likes becomes 3, with
                // this user last.
                val entity = JJQZanEntity()
                entity.user_id = user_id
                entity.name = user_name
                (adapter.data[position] as JiaoJiQuanEntity).zan_list.add(entity)

                // The animation starts and visibility is set to GONE right after it, so the panel
                // is hidden as the animation begins. show_caozuo is cleared between the two steps
                // to keep the model in step with the view.
                holder1.element.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.toFloat(), 1.toFloat(), 100))

                (adapter.data[position] as JiaoJiQuanEntity).show_caozuo = false
                holder1.element.rl_caozuo.visibility = View.GONE
                (adapter.data[position] as JiaoJiQuanEntity).is_zan = 1
                // This call comes last, after zan_list and is_zan have both been updated.
                adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)
            } else {
                Toast.makeText(adapter.context!!, it.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener {
            System.out.print("error $it")
            Toast.makeText(adapter.context!!, adapter.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })

        request.setParams(params)
        adapter.mQueue!!.add(request)
    }
}
