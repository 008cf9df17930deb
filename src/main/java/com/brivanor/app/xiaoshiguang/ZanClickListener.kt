/*
 * Toggles the like on a post from the detail header. With a saved login token it posts the
 * encrypted token and blogs_id to the like endpoint when is_zan is 0, or to the cancel endpoint
 * otherwise; without one it opens the login screen. On code 1 the success handler flips is_zan,
 * adjusts zan in the shared result object and repaints the header's icon, count and text colour.
 * Every response's res text and every request failure are toasted.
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
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import kotlin.jvm.internal.Ref

/**
 * head is a Ref holding the header view; each success handler casts its element to View, so it
 * must hold a View when the response arrives.
 */
class ZanClickListener(private val parent: DetailRequestCallback, private val result: NearByBlogsDetailResult, private val head: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val params = HashMap<String, String>()

        // An absent token comes back as the default "", which sends the user to login instead of
        // sending a request.
        val token = parent.activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")

        if (token == "") {
            val intent = Intent(parent.activity, LoginActivity::class.java)
            parent.activity.startActivity(intent)

        } else {
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            // The post is identified by blogs_id, encrypted with the same key and IV as the token.
            val jiami_article_id = AesUtils.encrypt(result.list.blogs_id, Constant.AES_KEY, Constant.AES_IV)

            params.put("token", jiami_token)
            params.put("blogs_id", jiami_article_id)


            // Declared without a value; each branch below assigns it once, so the add after the
            // branch always has a request.
            val request: GsonRequest<HttpResult>


            // Only is_zan 0 takes the like branch; any other value, not just 1, takes the cancel
            // branch.
            if (result.list.is_zan == 0) {

                request = GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN,
                        HttpResult::class.java, null,
                        object : Response.Listener<HttpResult> {
                            override fun onResponse(response: HttpResult) {
                                // The server's message is toasted before the code check, so
                                // refusals reported in res are shown as well.
                                Toast.makeText(parent.activity, response.res, Toast.LENGTH_SHORT).show()

                                if (response.code == 1) {
                                    (head.element as View).findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                                    // The local state follows the server: zan 7 with is_zan 0
                                    // becomes zan 8 with is_zan 1, so the next tap takes the
                                    // cancel branch.
                                    result.list.is_zan = 1
                                    result.list.zan = result.list.zan + 1
                                    (head.element as View).findViewById<TextView>(R.id.tv_zan).text = result.list.zan.toString()
                                    (head.element as View).findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                                }

                            }
                        }, object : Response.ErrorListener {
                    // On failure the like state, icon and count are left unchanged.
                    override fun onErrorResponse(volleyError: VolleyError) {
                        val e = "error $volleyError"
                        print(e)
                        Toast.makeText(parent.activity, parent.activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })

                // Parameters are attached in each branch before the shared add below.
                request.setParams(params)

            } else {

                request = GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN_CANCEL,
                        HttpResult::class.java, null,
                        object : Response.Listener<HttpResult> {
                            override fun onResponse(response: HttpResult) {
                                Toast.makeText(parent.activity, response.res, Toast.LENGTH_SHORT).show()

                                if (response.code == 1) {
                                    // Mirror of the like path: zan 8 with is_zan 1 becomes zan 7
                                    // with is_zan 0, and the icon and colour switch back.
                                    result.list.is_zan = 0
                                    result.list.zan = result.list.zan - 1

                                    (head.element as View).findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)

                                    (head.element as View).findViewById<TextView>(R.id.tv_zan).text = result.list.zan.toString()

                                    (head.element as View).findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))

                                }


                            }
                        }, object : Response.ErrorListener {
                    // As with liking, a failed cancel leaves the local state unchanged.
                    override fun onErrorResponse(volleyError: VolleyError) {
                        val e = "error $volleyError"
                        print(e)
                        Toast.makeText(parent.activity, parent.activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })

                request.setParams(params)

            }

            // mQueue must exist. A second tap before the response arrives sends another request
            // chosen from the not yet updated is_zan.
            parent.activity.mQueue!!.add(request)


        }


    }
}
