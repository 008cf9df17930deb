/*
 * Handles a tap on a shop blog post's like control by adding or removing the user's like on the
 * server. Without a saved login token it only opens LoginActivity. With one it encrypts the token
 * and result.list.id and posts them to the like or cancel endpoint, depending on
 * result.list.is_zan. When the server reports success, the callback updates is_zan and zan on the
 * shared result object and refreshes the icon, count text and its color inside head's view, which
 * decides the branch the following tap takes.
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
 * head's element is looked up inside the callbacks, not here, so it must point at the header on
 * screen by the time a response comes back.
 */
class ShopBlogDetailZanListener5(val activity: ShopBlogDetailActivity, val result: ShopBlogDetailResult, val head: Ref.ObjectRef<View>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val params = HashMap<String,String>()
        val token = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")
        // getString falls back to an empty string, so a token that was never stored is treated the
        // same as an empty one: the user is sent to log in.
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
            // Any is_zan value other than 0 is treated as already liked and sends a cancel
            // request.
            if (result.list.is_zan == 0) {
                //数据请求，请求点赞
                wenzhang_zan_request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_ZAN,
                        HttpResult::class.java, null, Response.Listener<HttpResult> {
                    Toast.makeText(activity, it.res, Toast.LENGTH_SHORT).show()
                    // State moves only on code 1; zan 3 with is_zan 0 becomes zan 4 with is_zan 1.
                    // Other codes leave is_zan unchanged after the toast, so tapping again repeats
                    // the like request.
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
                    // The reverse step: zan 4 with is_zan 1 returns to zan 3 with is_zan 0, and
                    // the grey-toned count color is restored.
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

            // The activity's mQueue must exist before any tap; if it is null the !! throws instead
            // of sending.
            activity.mQueue!!.add(wenzhang_zan_request)

        }

    }

}
