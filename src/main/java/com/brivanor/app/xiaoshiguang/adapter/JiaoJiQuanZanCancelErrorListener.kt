/*
 * Error handler for the unlike request: it prints the Volley error to standard output and shows
 * the network-check string as a long toast, leaving the list state unchanged.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.R

internal class JiaoJiQuanZanCancelErrorListener(private val parent: JiaoJiQuanZanCancelClickListener) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        print("error " + error)
        Toast.makeText(parent.adapter.context!!, parent.adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
    }
}
