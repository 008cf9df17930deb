/*
 * Sends a POST request that cancels the current user's like on the article at a fixed adapter
 * position. The stored token and the article id are encrypted with the same key and IV before they
 * go into the form parameters. The request goes onto the adapter's Volley queue, and its success
 * listener is given this click listener. A failed request shows a long toast.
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
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import kotlin.jvm.internal.Ref
import java.util.HashMap

// Cancels the current user's like on an article
class JiaoJiQuanHolder3ZanCancelClickListener(val adapter: JiaoJiQuanAdapter, val position: Int, val holder1: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The article is looked up when the click happens, using the position captured when this
        // listener was built.
        val jiami_id = AesUtils.encrypt(adapter.data[position].article_id, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["article_id"] = jiami_id
        LogUtils.print("zan_cancel")
        val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN_CANCEL,
            HttpResult::class.java, null, JiaoJiQuanHolder3ZanCancelSuccessListener(this), Response.ErrorListener { error ->
            print("error " + error)
            // The toast needs the adapter's context, which the `!!` requires to be non-null.
            Toast.makeText(adapter.context!!, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        // The parameters must be attached before the request is queued, so that the POST body
        // carries both encrypted fields.
        request1.setParams(params)
        // The `!!` throws if the adapter has no request queue.
        adapter.mQueue!!.add(request1)
    }

}
