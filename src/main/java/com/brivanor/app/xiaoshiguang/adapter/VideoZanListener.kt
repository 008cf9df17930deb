/*
 * Handles a click on a list item's like control. Without a stored token it opens the login screen;
 * otherwise it AES-encrypts the token and the item's id and posts them to one of two endpoints,
 * chosen by the item's is_zan flag. The request goes on the adapter's queue, and the listeners
 * built with the same adapter, position and holder1 handle the reply.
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
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * Built per item with its position; the result listeners get the same adapter, position and
 * holder1.
 */
class VideoZanListener(private val adapter: ShopDongtaiAdapter,
                                  private val position: Int,
                                  private val holder1: Ref.ObjectRef<Any>) : View.OnClickListener {


    override fun onClick(v: View?) {
        //点赞
        val params: MutableMap<String, String> = HashMap()
        // Reads the saved token, getting an empty string when none is stored.
        val token: String? = adapter.context
                .getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                .getString(Constant.SP_USER_TOKLEN, "")
        // An empty token sends the user to login, and no request is built.
        if (token == "") {
            // 去登录
            val intent: Intent = Intent(adapter.context, LoginActivity::class.java)
            adapter.context.startActivity(intent)
        } else { //已登录
            val jiami_token: String = AesUtils.encrypt(token,
                    Constant.AES_KEY, Constant.AES_IV)
            // The position must still be a valid index into adapter.data when clicked, since it
            // also selects the is_zan flag checked below.
            val jiami_article_id: String = AesUtils.encrypt(adapter.data
                    .get(position).id,
                    Constant.AES_KEY, Constant.AES_IV)
            //提交数据
            params["token"] = jiami_token
            params["shop_blogs_id"] = jiami_article_id
            var request: GsonRequest<HttpResult>
            //判断是否已点赞
            if (adapter.data[position].is_zan == 0) {
                //点赞
                request = GsonRequest(Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN,
                        HttpResult::class.java, null,
                        VideoZanSuccessListener(adapter, position, holder1), VideoZanErrorListener(
                        adapter))
                request.setParams(params)
            } else { //取消点赞
                // Any nonzero is_zan, such as 1, takes this cancel branch with its own pair of
                // listeners.
                request = GsonRequest(Request.Method.POST,
                        HttpAddress.ADDRESS
                                + HttpAddress.METHOD_SHOP_BLOG_ZAN_CANCEL,
                        HttpResult::class.java, null,
                        VideoZanCancelSuccessListener(adapter, position, holder1),
                        VideoZanCancelErrorListener(adapter))
                request.setParams(params)
            }
            // Adding to the queue sends the request asynchronously, so onClick returns before
            // either listener runs.
            adapter.mQueue.add(request)
        }
    }


}
