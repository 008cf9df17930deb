/*
 * Shows a confirmation dialog when a shop post's delete control is tapped. Once the user confirms,
 * it posts the encrypted user token and the id of the item at the stored position to the shop-blog
 * delete endpoint through the adapter's request queue. A result code of 1 removes that item from
 * the adapter's data. Other codes and network errors are reported in a toast.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import java.util.HashMap

/**
 * The position is fixed when the listener is created. It is used later, inside the response
 * callback, to find and remove the item in adapter.data.
 */
internal class ShopDongtaiDeleteClickListener(private val adapter: ShopDongtaiAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")

        builder.setPositiveButton("否") { dialog, which -> dialog.dismiss() }

        // The delete work is attached to the negative button, labelled "是". The positive button,
        // labelled "否", only dismisses the dialog.
        builder.setNegativeButton("是") { dialog, which ->
            val params = HashMap<String, String>()
            val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            // A missing token falls back to the empty string. That value is still encrypted and
            // sent.
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")

            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            // The token and the item id are both encrypted with the same key and IV before they
            // become form parameters.
            val jiami_id = AesUtils.encrypt(adapter.data.get(position).id, Constant.AES_KEY, Constant.AES_IV)

            params.put("token", jiami_token)
            params.put("shop_blogs_id", jiami_id)
            val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOGS_DELETE, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                override fun onResponse(result: HttpResult) {
                    if (result.code == 1) {
                        dialog.dismiss()
                        // The item is removed by the object found at the position, not by index.
                        adapter.data.remove(adapter.data.get(position))
                        adapter.liv.notifyLoadMoreSuccessful(true)
                    } else {
                        Toast.makeText(adapter.context!!, result.res, Toast.LENGTH_SHORT).show()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    print("error $error")
                    Toast.makeText(adapter.context!!, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                }
            })
            request.setParams(params)
            adapter.mQueue!!.add(request)
        }

        builder.setOnCancelListener { dialog -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
        // getButton returns the buttons only after show() has run, so the colours are set after
        // the dialog is displayed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-0x777778)
    }
}
