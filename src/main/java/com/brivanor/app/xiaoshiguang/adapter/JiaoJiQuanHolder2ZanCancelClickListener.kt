/*
 * Cancels the current user's like on one article, then updates the cached item and the ItemHolder2
 * row if that succeeds. The stored token and the article_id are AES-encrypted and posted to the
 * unlike endpoint. With code 1, the user's entry leaves zan_list, is_zan drops to 0 and the list
 * redraws, then the rl_caozuo panel animates and is hidden with show_caozuo set false. Other codes
 * show res, and Volley errors show the network toast.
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
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import kotlin.jvm.internal.Ref

/**
 * holder1.element must be a JiaoJiQuanAdapter.ItemHolder2 when the reply arrives, or the cast in
 * the success branch throws.
 */
class JiaoJiQuanHolder2ZanCancelClickListener(private val adapter: JiaoJiQuanAdapter, private val position: Int, private val holder1: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(view: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        //加密token
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        //加密id
        val jiami_id = AesUtils.encrypt((adapter.data[position]).article_id, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["article_id"] = jiami_id
        LogUtils.print("zan_cancel")
        val resultGsonRequest = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN_CANCEL, HttpResult::class.java, null, Response.Listener({
            if (it.code == 1) {
                val user_id = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_ID, "")

                // The first entry whose user_id equals the stored SP_USER_ID is removed and the
                // loop stops. For example, with three entries and the user at index 1, removeAt(1)
                // leaves two, and break avoids reading index 2. An empty list gives the range
                // 0..-1, so nothing runs.
                for (i in 0..(adapter.data[position]).zan_list.size - 1) {
                    if ((adapter.data[position]).zan_list[i].user_id == user_id) {
                        (adapter.data[position]).zan_list.removeAt(i)
                        break
                    }
                }

                (adapter.data[position]).is_zan = 0
                adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)

                (holder1.element as JiaoJiQuanAdapter.ItemHolder2).rl_caozuo.startAnimation(AnimationTools.scaleAnimation(1.0, 0.0, 1.0, 1.0, 1f, 1f, 100))
                (adapter.data[position]).show_caozuo = false
                (holder1.element as JiaoJiQuanAdapter.ItemHolder2).rl_caozuo.visibility = View.GONE
            } else {
                Toast.makeText(adapter.context!!, it.res, Toast.LENGTH_SHORT).show()
            }
        }), Response.ErrorListener {
            print("error " + it)
            Toast.makeText(adapter.context!!, adapter.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        resultGsonRequest.params = params
        adapter.mQueue!!.add(resultGsonRequest)
    }
}
