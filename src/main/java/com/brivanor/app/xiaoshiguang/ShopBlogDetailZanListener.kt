/*
 * Toggles the like state of a shop blog when its like control is clicked. It reads the saved token
 * and opens LoginActivity when the token is empty. Otherwise it encrypts the token and the blog
 * id, then POSTs to the like endpoint when detail.list.is_zan is 0 and to the cancel endpoint for
 * any other value. Each response toasts result.res. Only code 1 flips is_zan, adjusts the zan
 * count and restyles img_zan and tv_zan inside the head view, so the shared detail object decides
 * which endpoint the next click uses.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.ShopBlogDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant

import kotlin.jvm.internal.Ref

/**
 * The head view is held in an ObjectRef and read through element only when a response arrives, so
 * the view updated is whatever the ref holds at that moment.
 */
internal class ShopBlogDetailZanListener(private val parent: ShopBlogDetailRequestListener<*>, private val detail: ShopBlogDetailResult, private val head: Ref.ObjectRef<View>): View.OnClickListener {
    /**
     * Wraps a plain View in a new ObjectRef, for callers that have no ref of their own.
     */
    constructor(parent: ShopBlogDetailRequestListener<*>, detail: ShopBlogDetailResult, head: View) : this(parent, detail, Ref.ObjectRef<View>().apply { element = head })
    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val token = parent!!.activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")
        // No request is made in this branch. The like state and count stay as they were.
        if (token == "") {
            val i = Intent(parent!!.activity, LoginActivity::class.java)
            parent!!.activity.startActivity(i)
        }else {
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_article_id = AesUtils.encrypt(detail.list.id, Constant.AES_KEY, Constant.AES_IV)

            params.put("token", jiami_token)
            params.put("shop_blogs_id", jiami_article_id)

            val zanRequest: GsonRequest<HttpResult>
            // The branch is chosen from is_zan at click time. Because is_zan changes only in the
            // success callbacks, any click made before a response arrives sends the same request
            // again.
            if(detail!!.list.is_zan == 0) {
                zanRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN,
                        HttpResult::class.java, null, Response.Listener<HttpResult> { result ->
                    Toast.makeText(parent!!.activity, result.res, Toast.LENGTH_SHORT).show()
                    if (result.code == 1) {
                        head!!.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                        detail!!.list.is_zan = 1
                        // For example, zan 5 becomes 6, tv_zan shows "6" and switches to the liked
                        // colour.
                        detail!!.list.zan++
                        head!!.element.findViewById<TextView>(R.id.tv_zan).setText(detail!!.list.zan.toString())
                        head!!.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                    }
                }, Response.ErrorListener { volleyError ->
                    print("error $volleyError")
                    Toast.makeText(parent!!.activity, parent!!.activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                zanRequest.setParams(params)
            }else{
                zanRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN_CANCEL,
                        HttpResult::class.java, null, Response.Listener<HttpResult> { result ->
                    Toast.makeText(parent!!.activity, result.res, Toast.LENGTH_SHORT).show()
                    if (result.code == 1) {
                        detail!!.list.is_zan = 0
                        // For example, zan 6 becomes 5. The icon returns to R.mipmap.like and the
                        // count text to the unliked colour.
                        detail!!.list.zan--
                        head!!.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                        head!!.element.findViewById<TextView>(R.id.tv_zan).setText(detail!!.list.zan.toString())
                        head!!.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                    }
                }, Response.ErrorListener { volleyError ->
                    print("error $volleyError")
                    Toast.makeText(parent!!.activity, parent!!.activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                zanRequest.setParams(params)
            }
            // Both branches share the same params and are queued here. Login failure never reaches
            // this line.
            parent.activity!!.mQueue!!.add(zanRequest)
        }
    }
}
