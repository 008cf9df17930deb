/*
 * Runs the delete flow for one list entry: a click opens a confirmation dialog, and only
 * confirming sends a POST carrying the stored login token and the entry's article id, both
 * AES-encrypted with the app constants. On result code 1 the entry leaves adapter.data and the
 * list view is redrawn. Any other code shows the server's res text, and a transport failure shows
 * the network-check string. All state lives in the adapter, whose context and request queue must
 * be non-null when the click happens.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import java.util.HashMap

// Asks for confirmation, then deletes the article
class JiaoJiQuanConfirmDeleteClickListener(private val adapter: JiaoJiQuanAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")
        // The labels are swapped against Android's button roles: "否" sits on the positive button
        // and only closes the dialog, while "是" on the negative button runs the delete below.
        builder.setPositiveButton("否") { dialog, which -> dialog.dismiss() }
        builder.setNegativeButton("是") { dialog, which ->
            val params = HashMap<String, String>()
            val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            // A missing token falls back to the empty string and is still encrypted and sent.
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val item = adapter.data[position]
            val jiami_id = AesUtils.encrypt(item.article_id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            params["article_id"] = jiami_id
            val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE,
                HttpResult::class.java, null, Response.Listener<HttpResult> { result ->
                if (result.code == 1) {
                    dialog.dismiss()
                    LogUtils.print("size:" + adapter.data.size)
                    // The item captured at confirmation is removed by value, then the list is
                    // redrawn. The two size logs bracket the removal.
                    adapter.data.remove(item)
                    LogUtils.print("size:" + adapter.data.size)
                    adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)
                } else {
                    Toast.makeText(adapter.context!!, result.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error ->
                print("error " + error)
                Toast.makeText(adapter.context!!, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
            request1.setParams(params)
            adapter.mQueue!!.add(request1)
        }
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
        // Button colours are set only after show(), because getButton returns the button views the
        // dialog creates while it is being shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-15425793)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-7829368)
    }
}
