/*
 * Sends a like for one article and mirrors it locally on success. The click encrypts the stored
 * token and the article id with AesUtils and posts them. On code 1 it appends an entry built from
 * the stored user id and name to the article's zan_list, sets is_zan to 1, collapses the row's
 * action panel and asks the list view to redraw. holder1 is a mutable reference whose element is
 * read only inside the callback and cast to ItemHolder3, so it must hold that holder type by then.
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
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import kotlin.jvm.internal.Ref
import java.util.HashMap

// Likes an article as the current user
class JiaoJiQuanHolder3ZanClickListener(private val adapter: JiaoJiQuanAdapter, private val position: Int, private val holder1: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_id = AesUtils.encrypt(adapter.data[position].article_id, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["article_id"] = jiami_id
        val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN,
            HttpResult::class.java, null, Response.Listener<HttpResult> { result ->
            if (result.code == 1) {
                // The user id and name are read when the response arrives, not at click time, and
                // missing keys give empty strings.
                val user_id = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")
                val user_name = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_NAME, "")
                val entity = JJQZanEntity()
                entity.user_id = user_id
                entity.name = user_name
                adapter.data[position].zan_list.add(entity)
                (holder1.element as JiaoJiQuanAdapter.ItemHolder3).rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1.0f, 1.0f, 100))
                // The panel's hidden state is recorded in the item as well as on the view, after a
                // short scale animation starts and before the view is set to GONE.
                adapter.data[position].show_caozuo = false
                (holder1.element as JiaoJiQuanAdapter.ItemHolder3).rl_caozuo.visibility = View.GONE
                adapter.data[position].is_zan = 1
                adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)
            } else {
                Toast.makeText(adapter.context!!, result.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(adapter.context!!, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request1.setParams(params)
        adapter.mQueue!!.add(request1)
    }
}
