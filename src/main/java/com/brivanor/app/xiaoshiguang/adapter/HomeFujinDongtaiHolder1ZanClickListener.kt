/*
 * Handles a tap on the zan control of an ItemHolder1 row. With no stored token it opens
 * LoginActivity. Otherwise it encrypts the token and the item id and posts them to either the zan
 * or the zan-cancel endpoint. The success and error listeners get this object as owner and read
 * its adapter, position and holder1 to update both the data and the row.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import com.brivanor.app.xiaoshiguang.LoginActivity
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * holder1 is a Kotlin ObjectRef shared with the binding code. Its element is cast to ItemHolder1
 * only later, inside the success listeners.
 */
class HomeFujinDongtaiHolder1ZanClickListener(val adapter: HomeFujinDongtaiAdapter, val position: Int, val holder1: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        var params = HashMap<String, String>()
        var sp = adapter.context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // An absent token reads as the empty default, so the user is sent to LoginActivity and no
        // request is made.
        if (token.equals("")) {
            var intent = Intent(adapter.context, LoginActivity::class.java)
            adapter.context.startActivity(intent)
        } else {
            var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            var jiami_article_id = AesUtils.encrypt(adapter.data[position].id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("blogs_id", jiami_article_id)

            // 未点赞时点赞，否则取消点赞
            when(adapter.data[position].is_zan){
                0 ->{
                    val request = GsonRequest<HttpResult>(com.android.volley.Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN,
                            HttpResult::class.java,
                            null, HomeFujinDongtaiHolder1ZanSuccessListener(this), HomeFujinDongtaiHolder1ZanErrorListener(this))
                    request.setParams(params)
                    adapter.mQueue!!.add(request)
                }
                else ->{
                    val request = GsonRequest<HttpResult>(com.android.volley.Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN_CANCEL,
                            HttpResult::class.java,
                            null, HomeFujinDongtaiHolder1CancelZanSuccessListener(this), HomeFujinDongtaiHolder1CancelZanErrorListener(this))
                    request.setParams(params)
                    adapter.mQueue!!.add(request)
                }
            }

        }
    }
}
