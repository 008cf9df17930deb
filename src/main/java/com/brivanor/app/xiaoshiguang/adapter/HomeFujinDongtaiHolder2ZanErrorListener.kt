/*
 * Handles a failed zan request for an ItemHolder2 row. It prints the Volley error to standard
 * output and toasts the qingjianchawangluo string, leaving the item and row unchanged.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.R

class HomeFujinDongtaiHolder2ZanErrorListener(val owner:HomeFujinDongtaiHolder2ZanClickListener) : Response.ErrorListener {

    override fun onErrorResponse(volleyError: VolleyError) {
        System.out.print("error " + volleyError)
        Toast.makeText(owner.adapter.context, owner.adapter.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
    }
}
