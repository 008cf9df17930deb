/*
 * When a request it is registered for fails, prints the Volley error to standard output and shows
 * a long qingjianchawangluo toast, using the context of the adapter held by its ZanClickListener.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.R

internal class ZanErrorListener(private val click: ZanClickListener) : Response.ErrorListener {

    override fun onErrorResponse(volleyError: VolleyError) {
        print("error $volleyError")
        Toast.makeText(click.adapter.context!!, click.adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
    }
}
