/*
 * Handles a failed Volley request by printing the error to standard output and showing the
 * qingjianchawangluo string resource as a long toast.
 */
package com.brivanor.app.xiaoshiguang

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

class JJQDetailZanErrorListener(private val activity: JJQDetailActivity) : Response.ErrorListener {
    override fun onErrorResponse(volleyError: VolleyError) {
        System.out.print("error $volleyError")
        Toast.makeText(
            activity,
            activity.getString(R.string.qingjianchawangluo),
            Toast.LENGTH_LONG
        ).show()
    }
}
