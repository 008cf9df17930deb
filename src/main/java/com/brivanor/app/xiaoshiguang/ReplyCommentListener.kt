/*
 * Applies the server's answer to a reply. On code 1 it inserts the returned reply locally and
 * clears the input; otherwise it toasts the server's res text.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.result.ReplyCommentResult

class ReplyCommentListener(private val parent: EditorActionListener) : Response.Listener<ReplyCommentResult> {


    override fun onResponse(result: ReplyCommentResult) {
        if (result.code == 1) {
            // The reply is appended to reply_list of the comment at the activity's position, so
            // position must still point at the replied comment.
            parent.activity.array!![parent.activity.position].reply_list.add(result.list)
            // The list view is told to redraw after the data changes.
            parent.activity.liv!!.notifyDataChanged()

            val manager = parent.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(parent.activity.editText!!.windowToken, 0)
            parent.activity.editText!!.setText("")


        } else {
            Toast.makeText(parent.activity, result.res, Toast.LENGTH_SHORT).show()
        }


    }


}
