/*
 * Sends the unlike request for the article at position, posting the AES-encrypted token and
 * article_id to the unlike endpoint. The reply goes to JiaoJiQuanZanCancelSuccessListener and
 * failures go to JiaoJiQuanZanCancelErrorListener. Each is given this object so it can reach
 * adapter, position and holder1.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.view.View
import com.android.volley.Request
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import kotlin.jvm.internal.Ref

/**
 * holder1.element must hold a JiaoJiQuanAdapter.ItemHolder by the time a code-1 reply arrives,
 * since the success listener casts it to that type.
 */
internal class JiaoJiQuanZanCancelClickListener(val adapter: JiaoJiQuanAdapter, val position: Int, val holder1: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_id = AesUtils.encrypt(adapter.data[position].article_id, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["article_id"] = jiami_id
        LogUtils.print("zan_cancel")
        val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_ZAN_CANCEL, HttpResult::class.java, null, JiaoJiQuanZanCancelSuccessListener<HttpResult>(this), JiaoJiQuanZanCancelErrorListener(this))
        request1.setParams(params)
        adapter.mQueue!!.add(request1)
    }
}
