/*
 * Handles the keyboard's send action on the shop blog detail screen by posting the typed text
 * either as a new comment on the blog or as a reply to an existing comment. Both paths read the
 * saved user token and open LoginActivity instead when it is empty. Otherwise they AES-encrypt
 * every parameter and add a POST request to the activity's Volley queue. On a result code of 1,
 * the input is cleared, the keyboard is hidden and the comment list is reloaded from page 1. Any
 * other code toasts the server's message, and a network error toasts a fixed string. The listener
 * reads and writes the activity's commentId, appoint_user_id, position, array, editText, page and
 * mQueue fields.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.ReplyCommentResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant

class ShopBlogDetailEditorActionListener(private val activity: ShopBlogDetailActivity): TextView.OnEditorActionListener {
    /**
     * Returns true whenever the action is IME_ACTION_SEND, even after redirecting to login, so the
     * action counts as handled. Any other actionId returns false and is left to the editor's
     * default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when(actionId){
            EditorInfo.IME_ACTION_SEND -> {
                // "0" posts a new comment on the blog, anything else replies to that comment
                if(activity.commentId == "0"){
                    val params = HashMap<String, String>()
                    // The default is "", so a missing key and an empty stored token both take the
                    // login branch below.
                    val token = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")
                    if (token == "") {
                        val i = Intent(activity, LoginActivity::class.java)
                        activity.startActivity(i)
                        // Nothing is sent here and the typed text stays in editText, so the user
                        // can send again after logging in.
                        return true
                    }
                    // Every parameter value is encrypted with the same Constant key and IV before
                    // it goes into params.
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    // The blog id comes from the activity's launching intent extra "id". The
                    // double-bang throws if the activity has no intent.
                    val jiami_article_id = AesUtils.encrypt(activity.intent!!.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_content = AesUtils.encrypt(activity.editText!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)

                    params.put("token", jiami_token)
                    params.put("shop_blogs_id", jiami_article_id)
                    params.put("content", jiami_content)

                    val zanRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_SHOP_COMMENT,
                            HttpResult::class.java, null, Response.Listener<HttpResult> { result ->
                        if(result.code == 1){
                            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(activity.editText!!.windowToken, 0)
                            activity.editText!!.setText("")
                            // page is reset before request(false, true) is called, so the
                            // refreshed list starts from page 1 and includes the new comment.
                            activity.page = 1
                            activity.request(false, true)
                        }else{
                            Toast.makeText(activity, result.res, Toast.LENGTH_SHORT).show()
                        }
                    }, Response.ErrorListener { volleyError ->
                        print("error $volleyError")
                        Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })
                    // The params must be set before the request is queued. The response arrives
                    // asynchronously, after onEditorAction has already returned true.
                    zanRequest.setParams(params)
                    activity.mQueue!!.add(zanRequest)
                }else{
                    val params = HashMap<String, String>()
                    val token = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")
                    if (token == "") {
                        val i = Intent(activity, LoginActivity::class.java)
                        activity.startActivity(i)
                        return true
                    }
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    // In this branch commentId holds the id of the comment being answered, and it
                    // is sent as comment_id.
                    val jiami_article_id = AesUtils.encrypt(activity.commentId, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_app = AesUtils.encrypt(activity.appoint_user_id, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_content = AesUtils.encrypt(activity.editText!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)

                    params.put("token", jiami_token)
                    params.put("comment_id", jiami_article_id)
                    params.put("appoint_user_id", jiami_app)
                    params.put("content", jiami_content)

                    val zanRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_REPLY_SHOP_COMMENT,
                            ReplyCommentResult::class.java, null, Response.Listener<ReplyCommentResult> { result ->
                        if(result.code == 1){
                            // The returned reply in result.list is appended to the reply_list of
                            // the entry at activity.position, and the list view is redrawn before
                            // the full reload. position must still be a valid index into array
                            // when the response arrives.
                            activity.array!![activity.position].reply_list!!.add(result.list)
                            activity.liv!!.notifyDataChanged()
                            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(activity.editText!!.windowToken, 0)
                            activity.editText!!.setText("")
                            activity.page = 1
                            activity.request(false, true)
                        }else{
                            Toast.makeText(activity, result.res, Toast.LENGTH_SHORT).show()
                        }
                    }, Response.ErrorListener { volleyError ->
                        print("error $volleyError")
                        Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })
                    zanRequest.setParams(params)
                    activity.mQueue!!.add(zanRequest)
                }
                // Both branches return true after queueing, whatever the eventual network result.
                return true
            }
        }
        return false
    }
}
