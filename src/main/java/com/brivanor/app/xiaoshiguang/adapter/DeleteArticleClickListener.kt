/*
 * Handles a click on an article row by asking for confirmation in an alert dialog, then posting an
 * encrypted delete request through the adapter's Volley queue. A response code of 1 removes the
 * article from the adapter's data and refreshes the list view; any other code shows the server's
 * message in a toast, and network errors show a string-resource toast. The listener reads the
 * adapter's context, data, mQueue, liv and haveMore, plus the position fixed at construction.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast

import com.android.volley.Request.Method
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils

class DeleteArticleClickListener(private val adapter: UserJiaoJiQuanAdapter,private val position:Int) : View.OnClickListener{
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")
        // The positive button only closes the dialog; the delete request is sent from the negative
        // button below.
        builder.setPositiveButton("否", { dialog, _ -> dialog.dismiss() })
        builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val params = HashMap<String, String>()
                val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                // The item is fetched here, when the button is pressed, and kept for the response
                // callback, so the later removal targets this object rather than whatever is at
                // position then.
                val item = adapter.data[position]
                val jiami_id = AesUtils.encrypt(item.article_id, Constant.AES_KEY, Constant.AES_IV)
                params.put("token", jiami_token)
                params.put("article_id", jiami_id)
                // The token and article id are both encrypted with the same key and IV before
                // being sent as POST form parameters.
                val request1 = GsonRequest<HttpResult>(Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE, HttpResult::class.java, null,
                        Response.Listener { o ->
                            if (o.code == 1) {
                                dialog.dismiss()
                                LogUtils.print("size:"+adapter.data.size)
                                // Removes by object equality, not by index, so earlier removals
                                // that shifted positions do not drop the wrong row.
                                adapter.data.remove(item)
                                LogUtils.print("size:"+adapter.data.size)
                                adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)
                            } else {
                                Toast.makeText(adapter.context!!, o.res, Toast.LENGTH_SHORT).show()
                            }
                        },
                        Response.ErrorListener { volleyError ->
                            System.out.print("error " + volleyError)
                            Toast.makeText(adapter.context!!, adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        })
                // Parameters must be set before the request is queued, since the queue may send it
                // right away.
                request1.params = params
                adapter.mQueue!!.add(request1)
            }
        })
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
        // Button colours are set after show() because getButton returns the buttons only once the
        // dialog has been created.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-15425793)
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-7829368)
    }
}
