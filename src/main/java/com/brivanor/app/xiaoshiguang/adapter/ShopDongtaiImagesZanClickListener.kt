/*
 * Handles a tap on the like control of one entry in a ShopDongtaiAdapter list by sending a like or
 * unlike POST through the adapter's Volley queue. A missing login token opens LoginActivity
 * instead, and nothing is sent. The entry's is_zan flag picks the endpoint. On a success code the
 * listener updates the entry's is_zan and zan fields, then repaints the icon and count only if the
 * captured holder still shows that position.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.LoginActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import kotlin.jvm.internal.Ref
import java.util.HashMap

/**
 * The position is fixed when the listener is made, and holder1 is read only when a response
 * arrives, so the response handler uses whatever holder the ref holds at that moment.
 */
class ShopDongtaiImagesZanClickListener(private val adapter: ShopDongtaiAdapter, private val position: Int, private val holder1: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // An empty token, which is also the default when no token is stored, counts as logged out.
        if (token == "") {
            val intent = Intent(adapter.context, LoginActivity::class.java)
            adapter.context!!.startActivity(intent)
        } else {
            // Both endpoints get the same two params: the token and the entry id, each
            // AES-encrypted with the shared key and IV from Constant.
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_article_id = AesUtils.encrypt(adapter.data!![position].id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            params["shop_blogs_id"] = jiami_article_id

            val request: GsonRequest<HttpResult>
            // Only 0 selects the like endpoint; any other is_zan value is treated as liked and
            // sends the cancel request.
            if (adapter.data!![position].is_zan == 0) {
                request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                    override fun onResponse(o: HttpResult) {
                        // The server's res text is shown for every response, whether or not the
                        // code means success.
                        Toast.makeText(adapter.context, o.res, Toast.LENGTH_SHORT).show()
                        if (o.code == 1) {
                            // Example: is_zan 0 and zan 5 become is_zan 1 and zan 6, and tv_zan
                            // then reads "6".
                            adapter.data!![position].is_zan = 1
                            adapter.data!![position].zan = adapter.data!![position].zan + 1
                            // The entry's data changes either way, but the views change only when
                            // the holder's adapterPosition still equals position, so a holder
                            // rebound to another row keeps its own content.
                            if ((holder1.element as ShopDongtaiAdapter.ItemHolder2).adapterPosition == position) {
                                (holder1.element as ShopDongtaiAdapter.ItemHolder2).img_zan.setImageResource(R.mipmap.like_sel)
                                (holder1.element as ShopDongtaiAdapter.ItemHolder2).tv_zan.text = adapter.data!![position].zan.toString()
                                (holder1.element as ShopDongtaiAdapter.ItemHolder2).tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                            }
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        System.out.print("error $volleyError")
                        Toast.makeText(adapter.context, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                // The params are attached before the request is queued, because the queue may send
                // the request as soon as it is added.
                request.setParams(params)
            } else {
                request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN_CANCEL, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                    override fun onResponse(o: HttpResult) {
                        Toast.makeText(adapter.context, o.res, Toast.LENGTH_SHORT).show()
                        if (o.code == 1) {
                            adapter.data!![position].is_zan = 0
                            // Example: zan 6 becomes 5, and is_zan drops back to 0, so the next
                            // tap sends a like again.
                            adapter.data!![position].zan = adapter.data!![position].zan - 1
                            if ((holder1.element as ShopDongtaiAdapter.ItemHolder2).adapterPosition == position) {
                                (holder1.element as ShopDongtaiAdapter.ItemHolder2).img_zan.setImageResource(R.mipmap.like)
                                (holder1.element as ShopDongtaiAdapter.ItemHolder2).tv_zan.text = adapter.data!![position].zan.toString()
                                (holder1.element as ShopDongtaiAdapter.ItemHolder2).tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                            }
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        System.out.print("error $volleyError")
                        Toast.makeText(adapter.context, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                request.setParams(params)
            }
            // Queueing returns at once; the listeners above run later with the outcome.
            adapter.mQueue!!.add(request)
        }
    }
}
