/*
 * Reacts to a failed new-comment request by printing the Volley error to standard output and
 * showing a long toast built from a string resource.
 */
package com.brivanor.app.xiaoshiguang

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

class CommentSubmitErrorListener(private val parent: EditorActionListener) : Response.ErrorListener {
    override fun onErrorResponse(volleyError: VolleyError) {
        val e = "error $volleyError"
        print(e)
        Toast.makeText(parent.activity, parent.activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
    }

}
