/*
 * Handles a failed zan-cancel request for an ItemHolder1 row. It prints the Volley error to
 * standard output and toasts the qingjianchawangluo string through the owner's adapter context,
 * with no data change.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

class HomeFujinDongtaiHolder1CancelZanErrorListener(val owner:HomeFujinDongtaiHolder1ZanClickListener) : Response.ErrorListener {

    override fun onErrorResponse(volleyError: VolleyError) {
        System.out.print("error " + volleyError)
        Toast.makeText(owner.adapter.context, owner.adapter.context.getString(com.brivanor.app.xiaoshiguang.R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
    }
}
