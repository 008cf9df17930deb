/*
 * Sends a like or unlike request for one post of the adapter's list, or opens LoginActivity when
 * no token is stored. The stored token and the post's id are each AES-encrypted with
 * Constant.AES_KEY and Constant.AES_IV and posted as token and blogs_id. The listener pair passed
 * to GsonRequest receives this object, so when the reply comes it can reach adapter, position and
 * holder1.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import com.android.volley.Request
import com.brivanor.app.xiaoshiguang.LoginActivity
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import kotlin.jvm.internal.Ref

class HomeFujinDongtaiHolder2ZanClickListener(val adapter: HomeFujinDongtaiAdapter, val position: Int, val holder1: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val str_shouji = sp.getString(Constant.SP_USER_TOKLEN, "")
        // An empty token means nobody is logged in, so the login screen opens and no request is
        // queued.
        if (str_shouji == "") {
            val intent = Intent(adapter.context, LoginActivity::class.java)
            adapter.context.startActivity(intent)
        } else {
            val jiami_token = AesUtils.encrypt(str_shouji, Constant.AES_KEY, Constant.AES_IV)
            val jiami_article_id = AesUtils.encrypt(adapter.data[position].id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("blogs_id", jiami_article_id)
            var request: GsonRequest<*>
            // is_zan 0 picks the like endpoint and its listeners. Any other value, such as 1,
            // picks the cancel endpoint.
            if (adapter.data[position].is_zan == 0) {
                request = GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN,
                        HttpResult::class.java,
                        null,
                        HomeFujinDongtaiHolder2ZanSuccessListener(this),
                        HomeFujinDongtaiHolder2ZanErrorListener(this))
                request.setParams(params)
            } else {
                request = GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN_CANCEL,
                        HttpResult::class.java,
                        null,
                        HomeFujinDongtaiHolder2CancelZanSuccessListener(this),
                        HomeFujinDongtaiHolder2CancelZanErrorListener(this))
                request.setParams(params)
            }
            // Both branches share this one enqueue on the adapter's Volley queue.
            adapter.mQueue.add(request)
        }
    }
}
