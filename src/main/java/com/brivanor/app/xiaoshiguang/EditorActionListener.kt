/*
 * Sends the text typed on the detail screen when the keyboard's send action fires. If the
 * activity's commentId is "0" it posts a new comment on the post whose id came in the activity's
 * intent; otherwise it posts a reply to that comment, addressed to appoint_user_id. Both paths
 * read the saved login token, open the login screen when it is empty, encrypt every parameter with
 * AesUtils under the same key and IV, and queue a GsonRequest whose listeners reach the activity
 * through this object.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.android.volley.Request
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.ReplyCommentResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant

class EditorActionListener(val activity: DongtaiDetailActivity) : TextView.OnEditorActionListener {


    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEND -> {

                // A commentId of "0" selects the new-comment branch; any other value is used as
                // the id of the comment being replied to.
                if (activity.commentId == "0") {
                    //提交评论

                    val params = HashMap<String, String>()

                    // An absent token comes back as the default "", which the check below treats
                    // as logged out.
                    val token = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")

                    if (token == "") {
                        val intent = Intent(activity, LoginActivity::class.java)
                        activity.startActivity(intent)
                        // Returning true consumes the send action even though nothing is sent.
                        return true
                    }

                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)


                    // The post id is the "id" extra of the intent that opened the activity.
                    val jiami_article_id = AesUtils.encrypt(activity.intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    // The field's text is not trimmed or checked for emptiness here; it is
                    // encrypted and sent as is.
                    val jiami_content = AesUtils.encrypt(activity.editText!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)


                    params.put("token", jiami_token)
                    params.put("blogs_id", jiami_article_id)
                    params.put("content", jiami_content)

                    // Success goes to CommentSubmitListener and failure to
                    // CommentSubmitErrorListener; both receive this object so they can reach the
                    // activity.
                    val request = GsonRequest(
                            Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_COMMENT,
                            HttpResult::class.java, null,
                            CommentSubmitListener(this), CommentSubmitErrorListener(this))


                    // Parameters are attached before add below, because once queued the request
                    // can be sent at any time.
                    request.setParams(params)

                    // mQueue is force-unwrapped, so the activity must have created its queue
                    // before the user can send.
                    activity.mQueue!!.add(request)


                } else {
                    //回复评论
                    val params = HashMap<String, String>()

                    val token = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")

                    if (token == "") {
                        val intent = Intent(activity, LoginActivity::class.java)
                        activity.startActivity(intent)
                        return true
                    }

                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)


                    // Despite its name, this value holds the encrypted commentId and is sent under
                    // comment_id.
                    val jiami_article_id = AesUtils.encrypt(activity.commentId, Constant.AES_KEY, Constant.AES_IV)
                    // The reply is addressed to the activity's appoint_user_id.
                    val jiami_app=AesUtils.encrypt(activity.appoint_user_id, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_content = AesUtils.encrypt(activity.editText!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)


                    params.put("token", jiami_token)
                    params.put("comment_id", jiami_article_id)
                    params.put("appoint_user_id", jiami_app)
                    params.put("content", jiami_content)

                    // The answer is parsed as ReplyCommentResult, whose returned reply
                    // ReplyCommentListener inserts locally instead of reloading.
                    val request = GsonRequest(
                            Request.Method.POST,
                            HttpAddress.ADDRESS + HttpAddress.METHOD_REPLY_COMMENT,
                            ReplyCommentResult::class.java, null,
                            ReplyCommentListener(this), ReplyCommentErrorListener(this))


                    request.setParams(params)

                    activity.mQueue!!.add(request)

                }


                // Both branches consume the send action.
                return true
            }
            else -> {


                // Any other IME action returns false so the editor's default handling still
                // applies.
                return false
            }
        }
    }

}
