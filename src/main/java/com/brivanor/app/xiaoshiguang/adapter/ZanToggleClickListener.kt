/*
 * Toggles the like state of one post. A click either opens LoginActivity or posts an encrypted
 * like or unlike request, chosen by the item's is_zan flag. The saved token and the post id are
 * encrypted with AesUtils and sent as token and blogs_id. On a reply with code 1, the handler
 * updates both the model in adapter.data (is_zan and the zan count) and the like icon and count
 * views of the holder in the Ref box. This lets the row change without a list refresh.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.LoginActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * holder is a Ref.ObjectRef, so handlers read holder.element when the reply arrives and update
 * whichever holder the box then contains. The cast requires that element to be non-null.
 */
class ZanToggleClickListener(private val adapter: HomeFujinDongtaiAdapter, private val position:Int, private val holder:Ref.ObjectRef<HomeFujinDongtaiAdapter.ItemHolderVideo?>) : View.OnClickListener {
    override fun onClick(p0: View?) {
        val params = HashMap<String, String>()
        val sp = adapter.context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // An empty stored token, which is also the default when none is saved, is treated as
        // logged out: the login screen opens and no request is sent.
        if (token == "") {
            val intent = Intent(adapter.context, LoginActivity::class.java)
            adapter.context.startActivity(intent)
        }else {
            //加密token
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_article_id = AesUtils.encrypt(adapter.data[position].id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            params["blogs_id"] = jiami_article_id
            var request:GsonRequest<HttpResult>
            // is_zan 0 means not yet liked and picks the like endpoint; any other value takes the
            // cancel path.
            if (adapter.data[position].is_zan == 0) {
                request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN, HttpResult::class.java
                        , null, Response.Listener {
                    // The server message is toasted for every reply, successful or not, before the
                    // code is checked.
                    Toast.makeText(adapter!!.context, it.res, Toast.LENGTH_SHORT).show()
                    if (it.code == 1) {
                        (holder.element as HomeFujinDongtaiAdapter.ItemHolderVideo).img_zan.setImageResource(R.mipmap.like_sel)
                        // Model and views change together only on code 1. For example, zan 5 with
                        // is_zan 0 becomes 6 with is_zan 1, and the count view shows 6.
                        adapter.data[position].is_zan = 1
                        adapter.data[position].zan += 1
                        (holder.element as HomeFujinDongtaiAdapter.ItemHolderVideo).tv_zan.setText(adapter.data[position].zan.toString())
                        (holder.element as HomeFujinDongtaiAdapter.ItemHolderVideo).tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                    }
                }, Response.ErrorListener { error -> print("error $error")
                    Toast.makeText(adapter!!.context, adapter!!.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                request.params = params
            }else{
                request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_ZAN_CANCEL, HttpResult::class.java
                        , null, Response.Listener {
                    Toast.makeText(adapter!!.context, it.res, Toast.LENGTH_SHORT).show()
                    if (it.code == 1) {
                        // This mirrors the like path: zan 6 drops to 5, is_zan returns to 0, and
                        // the icon reverts.
                        adapter.data[position].is_zan = 0
                        adapter.data[position].zan -= 1
                        (holder.element as HomeFujinDongtaiAdapter.ItemHolderVideo).img_zan.setImageResource(R.mipmap.like)
                        (holder.element as HomeFujinDongtaiAdapter.ItemHolderVideo).tv_zan.setText(adapter.data[position].zan.toString())
                        (holder.element as HomeFujinDongtaiAdapter.ItemHolderVideo).tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                    }
                }, Response.ErrorListener { error -> print("error $error")
                    Toast.makeText(adapter!!.context, adapter!!.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                request.params = params
            }
            // Both branches assign request, so each logged-in click queues exactly one. Clicking
            // again before a reply sends another request decided by the unchanged is_zan.
            adapter!!.mQueue.add(request)
        }
    }
}
