/*
 * Toggles the current user's like on a shop blog post when its like control is tapped. onClick
 * reads the saved login token and opens LoginActivity if there is none. Otherwise it posts the
 * AES-encrypted token and post id to the like or the cancel-like endpoint, chosen by
 * result.list.is_zan. The shared ShopBlogDetailResult holds the state: on success the Volley
 * callback flips is_zan, moves zan by one and repaints the icon, count and count color in head's
 * view, so the next tap takes the other branch.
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
 * head is a mutable holder whose element is read only when a response arrives, so the views
 * updated are whichever header it points to at that moment.
 */
class ShopBlogDetailZanListener4(val activity: ShopBlogDetailActivity, val result: ShopBlogDetailResult, val head: Ref.ObjectRef<View>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val params = HashMap<String,String>()
        val token = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")
        // A missing token comes back as the empty-string default, so an absent or empty stored
        // token both count as logged out and no request is sent.
        if (token == "") {
            //未登录，跳转到登录界面
            var intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
        } else {
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_article_id = AesUtils.encrypt(result.list.id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            params["shop_blogs_id"] = jiami_article_id

            val wenzhang_zan_request: GsonRequest<HttpResult>
            // is_zan 0 means not yet liked; any other value takes the cancel branch below.
            if (result.list.is_zan == 0) {
                //数据请求，请求点赞
                wenzhang_zan_request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN,
                        HttpResult::class.java, null, Response.Listener<HttpResult> {
                    Toast.makeText(activity, it.res, Toast.LENGTH_SHORT).show()
                    // Only code 1 changes state. For example zan 5 and is_zan 0 become zan 6 and
                    // is_zan 1, and the count shows 6. On any other code only the server message
                    // is shown and is_zan stays, so the next tap sends the same request again.
                    if (it.code == 1) {
                        head.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                        result.list.is_zan = 1
                        result.list.zan++
                        head.element.findViewById<TextView>(R.id.tv_zan).text = result.list.zan.toString()
                        head.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                    }
                }, Response.ErrorListener {
                    print("error " + it)
                    Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                wenzhang_zan_request.setParams(params)
            } else {
                //取消点赞
                wenzhang_zan_request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN_CANCEL,
                        HttpResult::class.java, null, Response.Listener<HttpResult> {
                    Toast.makeText(activity, it.res, Toast.LENGTH_SHORT).show()
                    // Mirrors the like branch: zan 6 and is_zan 1 drop back to zan 5 and is_zan 0.
                    if (it.code == 1) {
                        result.list.is_zan = 0
                        result.list.zan--
                        head.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                        head.element.findViewById<TextView>(R.id.tv_zan).text = result.list.zan.toString()
                        head.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                    }
                }, Response.ErrorListener {
                    print("error " + it)
                    Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                wenzhang_zan_request.setParams(params)
            }

            // Nothing is sent until the request is queued; mQueue must already be set on the
            // activity, or the !! throws.
            activity.mQueue!!.add(wenzhang_zan_request)

        }
    }

}
