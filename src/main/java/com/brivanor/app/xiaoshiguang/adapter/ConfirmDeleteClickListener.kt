/*
 * Confirms a delete from the dialog built by DeleteClickListener. It closes the dialog, encrypts
 * the stored token and the id of the item at the owner's position, and posts both as "token" and
 * "blogs_id" to the blog delete endpoint through the adapter's Volley queue. A response with code
 * 1 removes that item from the adapter data and refreshes liv. Any other code toasts the server's
 * res text, and a Volley error toasts the qingjianchawangluo string.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import java.util.HashMap

class ConfirmDeleteClickListener(val owner:DeleteClickListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        var params = HashMap<String, String>()
        var sp = owner.adapter.context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // No login check is made here; a missing token is read as the empty default and still
        // encrypted and sent.
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The item id is looked up by owner.position at confirm time, and the removal uses the
        // same index later. The index must still point at the same item at both moments.
        var jiami_id = AesUtils.encrypt(owner.adapter.data[owner.position].id, Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("blogs_id", jiami_id)
        val request = GsonRequest<HttpResult>(com.android.volley.Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_DELETE,
                HttpResult::class.java,
                null, object : Response.Listener<HttpResult> {
            override fun onResponse(o: HttpResult) {
                // Only code 1 counts as success. Every other code leaves the data untouched and
                // just shows o.res.
                if (o.code == 1)
                {
                    owner.adapter.data.removeAt(owner.position)
                    // liv and mQueue are force-unwrapped, so the adapter must have set both before
                    // this runs.
                    owner.adapter.liv!!.notifyDataChanged()
                }

                else
                    Toast.makeText(owner.adapter.context , o.res, Toast.LENGTH_SHORT).show()
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                System.out.print("error " + volleyError)
                Toast.makeText(owner.adapter.context, owner.adapter.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request.setParams(params)
        owner.adapter.mQueue!!.add(request)
    }
}
