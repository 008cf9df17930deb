/*
 * Volley error handler for a ShopDongtaiAdapter request, with the same behaviour as
 * VideoZanCancelErrorListener: it prints the error, then shows a long toast with the
 * qingjianchawangluo string.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.R

internal class VideoZanErrorListener(private val adapter: ShopDongtaiAdapter) : Response.ErrorListener {

    override fun onErrorResponse(volleyError: VolleyError) {
        System.out.print("error $volleyError")
        Toast.makeText(adapter.context, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
    }
}
