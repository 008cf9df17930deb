/*
 * Asks the user to confirm, then deletes one ShopDongtaiAdapter entry on the server through a POST
 * with the encrypted token and entry id. The local list changes only after the server returns
 * success code 1.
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

class ShopDongtaiVideoDeleteClickListener(private val adapter: ShopDongtaiAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")
        builder.setPositiveButton("否") { dialog, which ->
            dialog.dismiss()
        }
        // The deletion runs in the handler set with setNegativeButton; the handler set with
        // setPositiveButton only closes the dialog.
        builder.setNegativeButton("是") { dialog, which ->
            val params = HashMap<String, String>()
            val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_id = AesUtils.encrypt(adapter.data!![position].id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            params["shop_blogs_id"] = jiami_id
            val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOGS_DELETE, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                override fun onResponse(o: HttpResult) {
                    if (o.code == 1) {
                        dialog.dismiss()
                        // remove(element) drops the first item equal to the one at position, then
                        // notifyLoadMoreSuccessful(true) is called on liv.
                        adapter.data!!.remove(adapter.data!![position])
                        adapter.liv.notifyLoadMoreSuccessful(true)
                    } else {
                        // On a non-success code the dialog stays open and the server's res text is
                        // shown.
                        Toast.makeText(adapter.context!!, o.res, Toast.LENGTH_SHORT).show()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    System.out.print("error $volleyError")
                    Toast.makeText(adapter.context!!, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                }
            })
            request1.setParams(params)
            adapter.mQueue!!.add(request1)
        }

        builder.setOnCancelListener {
            it.dismiss()
        }

        // getButton returns the buttons only after the dialog has been shown, so the colours are
        // set after show(); BUTTON2 is the negative button and BUTTON1 is the positive one.
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON2)
                .setTextColor(-0xeb6101)
        dialog.getButton(AlertDialog.BUTTON1).setTextColor(-7829368)
    }
}
