/*
 * Submits a comment when the keyboard's send action fires. Four values are each encrypted with the
 * shared AES key and IV, then posted through mQueue: the stored token, the intent's id extra, the
 * edit text's contents and activity.appoint_user_id. A successful CommentResult is appended to
 * activity.array and liv is notified. Every reply's res text is shown as a toast.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.CommentResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import java.util.HashMap

/**
 * 软键盘发送按钮：提交评论
 */
class JJQDetailEditorActionListener(
    private val activity: JJQDetailActivity
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Every other editor action skips the request and reaches the return false below.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            val sp1 = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val params = HashMap<String, String>()
            val jiamiToken = AesUtils.encrypt(
                sp1.getString(Constant.SP_USER_TOKLEN, ""),
                Constant.AES_KEY,
                Constant.AES_IV
            )
            val jiamiArticleId = AesUtils.encrypt(
                activity.intent.getStringExtra("id"),
                Constant.AES_KEY,
                Constant.AES_IV
            )
            // The text is read when the request is built, so later edits or clearing do not change
            // what is sent.
            val jiamiContent = AesUtils.encrypt(
                activity.editText!!.text.toString(),
                Constant.AES_KEY,
                Constant.AES_IV
            )
            val jiamiAppointUserId = AesUtils.encrypt(
                activity.appoint_user_id,
                Constant.AES_KEY,
                Constant.AES_IV
            )
            params["token"] = jiamiToken
            params["article_id"] = jiamiArticleId
            params["content"] = jiamiContent
            params["appoint_user_id"] = jiamiAppointUserId

            val request = GsonRequest<CommentResult>(
                Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_COMMENT_FRIEND,
                CommentResult::class.java,
                null,
                object : Response.Listener<CommentResult> {
                    override fun onResponse(commentResult: CommentResult) {
                        // This toast appears for both success and failure codes.
                        Toast.makeText(activity, commentResult.res, Toast.LENGTH_SHORT).show()
                        if (commentResult.code == 1) {
                            val inputMethodManager = activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                            // The keyboard is hidden using the edit text's window token.
                            inputMethodManager.hideSoftInputFromWindow(
                                activity.editText!!.windowToken,
                                0
                            )
                            // The returned entry is appended to the shared array, then liv is told
                            // via notifyLoadMoreSuccessful(false).
                            activity.array!!.add(commentResult.list)
                            activity.liv!!.notifyLoadMoreSuccessful(false)
                            // The input is cleared only on success, so after a failure the typed
                            // text remains for a resend.
                            activity.editText!!.setText("")
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        Log.e("LOGIN-ERROR", volleyError.message, volleyError)
                        // 无网络等情况下没有响应体
                        val data = volleyError.networkResponse?.data
                        // data is null when no reply body arrived. Otherwise String(data) decodes
                        // the body as UTF-8 for the log.
                        if (data != null) {
                            Log.e(
                                "LOGIN-ERROR",
                                String(data),
                                volleyError
                            )
                        }
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.qingjianchawangluo),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )
            request.setParams(params)
            activity.mQueue!!.add(request)
        }
        // Returning false in every case leaves the action unconsumed, so the platform may still
        // apply its default handling.
        return false
    }
}
