/*
 * Toggles the like state of a blog detail when its like control is tapped. With no saved token it
 * only opens the login screen. Otherwise it AES-encrypts the token and list.blogs_id, picks the
 * like or cancel-like endpoint from list.is_zan, and queues a POST on the activity's Volley queue.
 * On a success code it flips is_zan, adjusts the zan count, and redraws the icon, count and text
 * color inside the view held by head. Because the shared result object itself is changed, the next
 * tap sends the opposite request.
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
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant

import kotlin.jvm.internal.Ref

/**
 * head is a Ref wrapper that is read only inside the response callbacks, so the view it holds when
 * the reply arrives is the one updated, not the one present at construction.
 */
class DongtaiDetailZanClickListener(private val outer: DetailRequestCallback, val o: NearByBlogsDetailResult?,private val head: Ref.ObjectRef<View?>) : View.OnClickListener {

    override fun onClick(v: View?) {
        // 准备post请求的参数
        val params = HashMap<String, String>()

        var sp = outer.activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")


        // getString falls back to an empty string when no token is stored, so an empty value means
        // not signed in and no request is sent.
        if (token == "") {
            val intent = Intent(outer.activity, LoginActivity::class.java)
            outer.activity.startActivity(intent)
        } else {
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_article_id = AesUtils.encrypt(o!!.list.blogs_id, Constant.AES_KEY, Constant.AES_IV)
            // 准备post请求的参数
            params.put("token", jiami_token)
            params.put("blogs_id", jiami_article_id)

            var request1: GsonRequest<HttpResult>? = null
            // An is_zan of 0 means not yet liked; any other value takes the cancel branch.
            if (o!!.list.is_zan == 0) {
                request1 = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN, HttpResult::class.java, null,
                        Response.Listener {
                            // The server's res message is shown for every reply, before the code
                            // is checked.
                            Toast.makeText(outer.activity, it.res, Toast.LENGTH_SHORT).show()
                            if (it.code == 1) {
                                (head.element!!.findViewById(R.id.img_zan) as ImageView).setImageResource(R.mipmap.like_sel)
                                o.list.is_zan = 1
                                // Example: zan 5 with is_zan 0 becomes is_zan 1 and zan 6, and the
                                // label shows 6.
                                o.list.zan++
                                (head.element!!.findViewById(R.id.tv_zan) as TextView).text = o.list.zan.toString()
                                (head.element!!.findViewById(R.id.tv_zan) as TextView).setTextColor(Color.parseColor("#FF5B7D"))
                            }
                        },
                        Response.ErrorListener { volleyError ->
                            System.out.print("error " + volleyError)
                            // Volley errors leave is_zan and zan untouched, so the model and view
                            // keep their prior state.
                            Toast.makeText(outer.activity, outer.activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        })
                request1.setParams(params)

            } else {
                request1 = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN_CANCEL, HttpResult::class.java, null,
                        Response.Listener {
                            Toast.makeText(outer.activity, it.res, Toast.LENGTH_SHORT).show()
                            if (it.code == 1) {
                                (head.element!!.findViewById(R.id.img_zan) as ImageView).setImageResource(R.mipmap.like)
                                o.list.is_zan = 0
                                o.list.zan--
                                (head.element!!.findViewById(R.id.tv_zan) as TextView).text = o.list.zan.toString()
                                (head.element!!.findViewById(R.id.tv_zan) as TextView).setTextColor(Color.parseColor("#9a9eac"))
                            }
                        },
                        Response.ErrorListener { volleyError ->
                            System.out.print("error " + volleyError)
                            Toast.makeText(outer.activity, outer.activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        })


                request1.setParams(params)
            }

            val queue = outer.activity.mQueue
            queue!!.add(request1)
        }

    }
}
