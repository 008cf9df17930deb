/*
 * Error side of the like request started by UserJiaoJiQuanZanClickListener: it prints the Volley
 * error and shows the qingjianchawangluo string as a long toast, and leaves the row's data and
 * views as they were.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.R

internal class UserJiaoJiQuanZanErrorListener(private val outer: UserJiaoJiQuanZanClickListener) : Response.ErrorListener {
    override fun onErrorResponse(volleyError: VolleyError) {
        System.out.print("error " + volleyError)
        Toast.makeText(outer.adapter.context!!, outer.adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
    }
}
