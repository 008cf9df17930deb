/*
 * Asks for confirmation, then deletes one article from UserJiaoJiQuanAdapter's list through the
 * delete-article endpoint. The "是" handler reads the stored token, takes the JiaoJiQuanEntity at
 * position, encrypts the token and article_id, and queues a Volley POST on adapter.mQueue. The
 * response listener edits adapter.data only on code 1. Any other code, or a network error, leaves
 * the list as it is and shows a toast.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant

class UserJiaoJiQuanDeleteArticleClickListener(private val adapter: UserJiaoJiQuanAdapter, pos: Int) : View.OnClickListener {
    private val position = pos
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")
        builder.setPositiveButton("否") { dialog, which ->
            dialog.dismiss()
        }
        builder.setNegativeButton("是") { dialog, which ->
            var params: MutableMap<String, String> = HashMap()
            val sp = adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token: String = sp.getString(Constant.SP_USER_TOKLEN, "")
            val tokenJiaMi = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

            // The element at position must be a JiaoJiQuanEntity or this cast throws. The entity
            // is kept so that the later removal targets this object even if the list shifts before
            // the response arrives.
            val jiaoJiQuanEntity: JiaoJiQuanEntity = adapter.data[position] as JiaoJiQuanEntity
            val id = jiaoJiQuanEntity.article_id
            val jiaMi = AesUtils.encrypt(id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = tokenJiaMi
            params["article_id"] = jiaMi

            val request: GsonRequest<HttpResult> = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE, HttpResult::class.java, null, Response.Listener {
                if (it.code == 1) {
                    dialog.dismiss()
                    adapter.data.remove(jiaoJiQuanEntity)
                    // Runs after the removal and passes adapter.haveMore through.
                    adapter.liv.notifyLoadMoreSuccessful(adapter.haveMore)
                } else {
                    Toast.makeText(adapter.context!!, it.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener {
                System.out.print("error $it")
                Toast.makeText(adapter.context!!, adapter.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })

            request.setParams(params)
            adapter.mQueue!!.add(request)
        }

        builder.setOnCancelListener {
            it.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
        // Colours are set after show() because getButton returns null before the dialog is shown.
        // The negative "是" button gets 0xFF149EFF and the positive one gets Color.GRAY.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF149EFF.toInt())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY)
    }
}
