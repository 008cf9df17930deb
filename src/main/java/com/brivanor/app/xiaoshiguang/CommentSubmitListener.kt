/*
 * Applies the server's answer to a new top-level comment. On code 1 it hides the keyboard, clears
 * the input and reloads the comment list; any other code toasts the server's res text.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.HttpResult

class CommentSubmitListener(private val parent: EditorActionListener) : Response.Listener<HttpResult> {


    override fun onResponse(result: HttpResult) {
        if (result.code == 1) {
            val manager = parent.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(parent.activity.editText!!.windowToken, 0)
            parent.activity.editText!!.setText("")
            // page is set back to 1 before request runs, so the reload starts from the first page
            // rather than after the last loaded one.
            parent.activity.page = 1
            parent.activity.request(false, true)


        } else {
            Toast.makeText(parent.activity, result.res, Toast.LENGTH_SHORT).show()
        }


    }


}
