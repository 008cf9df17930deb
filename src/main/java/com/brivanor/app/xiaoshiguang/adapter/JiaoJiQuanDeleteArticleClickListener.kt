/*
 * Asks 是否确认删除 in a dialog and, on 是, posts the encrypted token and the article's article_id to the
 * delete-article endpoint. A reply with code 1 removes that article from adapter.data and redraws
 * through adapter.liv. Any other code shows the server's res text, and a Volley error shows the
 * check-network toast. 否 and cancelling only close the dialog, so no request is sent.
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

class JiaoJiQuanDeleteArticleClickListener(private val adapter: JiaoJiQuanAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")
        // The positive button is labelled 否 and only dismisses. The delete sits on the negative
        // button, labelled 是.
        builder.setPositiveButton("否") { dialogInterface, i -> dialogInterface.dismiss() }
        builder.setNegativeButton("是") { dialog, i ->
            val params = HashMap<String, String>()
            val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")
            //加密token
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            // The item is read once at confirmation and later removed by value, so the reply
            // removes this object rather than whatever sits at position by then.
            val item = adapter.data[position]
            //加密id
            val jiami_id = AesUtils.encrypt(item.article_id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("article_id", jiami_id)
            val resultGsonRequest = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE, HttpResult::class.java, null, Response.Listener {
                if (it.code == 1) {
                    dialog.dismiss()
                    adapter.data.remove(item)
                    adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)
                } else {
                    Toast.makeText(adapter.context!!, it.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener {
                print("error " + it)
                Toast.makeText(adapter.context!!, adapter.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
            resultGsonRequest.params = params
            adapter.mQueue!!.add(resultGsonRequest)
        }
        builder.setOnCancelListener {
            it.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
        // Button colours are set only after show(), since getButton has no button to return before
        // the dialog is created.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-0x777778)
    }
}
