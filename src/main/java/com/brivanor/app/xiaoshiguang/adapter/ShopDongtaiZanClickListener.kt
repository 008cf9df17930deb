/*
 * Toggles the like state of a shop post when its like control is tapped. With no stored token it
 * opens LoginActivity. Otherwise it encrypts the token and the post id and posts them to the like
 * endpoint when the item's is_zan is 0, or to the cancel endpoint for any other value. On a result
 * code of 1, the callback flips is_zan, moves the zan count by one and, if the captured view
 * holder still shows this position, updates its icon, count and text colour. The server's message
 * is shown in a toast whatever the code, and network errors show a separate toast.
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
 * holder1 wraps the row's view holder in a mutable reference. The callbacks cast its element to
 * ShopDongtaiAdapter.ItemHolder1, so it must hold that type when a response arrives.
 */
internal class ShopDongtaiZanClickListener(private val adapter: ShopDongtaiAdapter, private val position: Int, private val holder1: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        if (token == "") {
            // Not logged in: go to the login screen instead of liking
            val intent = Intent(adapter.context, LoginActivity::class.java)
            adapter.context!!.startActivity(intent)
        } else {
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_article_id = AesUtils.encrypt(adapter.data.get(position).id, Constant.AES_KEY, Constant.AES_IV)

            params.put("token", jiami_token)
            // The same parameters serve both branches; only the endpoint and the success handling
            // differ.
            params.put("shop_blogs_id", jiami_article_id)

            val request: GsonRequest<HttpResult>
            // The endpoint is chosen from the is_zan value stored in the data, not from what the
            // view shows. Each successful response updates that value, so the next tap goes the
            // other way.
            if (adapter.data.get(position).is_zan == 0) {
                request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                    override fun onResponse(result: HttpResult) {
                        Toast.makeText(adapter.context, result.res, Toast.LENGTH_SHORT).show()
                        if (result.code == 1) {
                            adapter.data.get(position).is_zan = 1
                            // Example: a post with is_zan 0 and zan 5 becomes is_zan 1 and zan 6,
                            // and the count text reads "6".
                            adapter.data.get(position).zan += 1
                            // Holders are recycled by the list, so the views are changed only
                            // while the holder's adapterPosition still equals this position.
                            // Otherwise only the data item is updated.
                            if ((holder1.element as ShopDongtaiAdapter.ItemHolder1).adapterPosition == position) {
                                (holder1.element as ShopDongtaiAdapter.ItemHolder1).img_zan.setImageResource(R.mipmap.like_sel)
                                (holder1.element as ShopDongtaiAdapter.ItemHolder1).tv_zan.setText(adapter.data.get(position).zan.toString())
                                (holder1.element as ShopDongtaiAdapter.ItemHolder1).tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                            }
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        print("error $error")
                        Toast.makeText(adapter.context, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                request.setParams(params)
            } else {
                request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN_CANCEL, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                    override fun onResponse(result: HttpResult) {
                        Toast.makeText(adapter.context, result.res, Toast.LENGTH_SHORT).show()
                        if (result.code == 1) {
                            adapter.data.get(position).is_zan = 0
                            // This mirrors the like path: is_zan 1 and zan 6 become is_zan 0 and
                            // zan 5, and the count text reads "5".
                            adapter.data.get(position).zan -= 1
                            if ((holder1.element as ShopDongtaiAdapter.ItemHolder1).adapterPosition == position) {
                                (holder1.element as ShopDongtaiAdapter.ItemHolder1).img_zan.setImageResource(R.mipmap.like)
                                (holder1.element as ShopDongtaiAdapter.ItemHolder1).tv_zan.setText(adapter.data.get(position).zan.toString())
                                (holder1.element as ShopDongtaiAdapter.ItemHolder1).tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                            }
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        print("error $error")
                        Toast.makeText(adapter.context, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                request.setParams(params)
            }

            // Both branches assign request before this point, so a logged-in tap queues exactly
            // one request.
            adapter.mQueue!!.add(request)
        }
    }
}
