/*
 * Runs when the "是" button of the dialog from UserJiaoJiQuanDeleteClickListener is pressed, and
 * reads adapter and position through outer. It encrypts the stored token and the article_id of the
 * item at that position, then posts them to the delete-article endpoint. On code 1 it removes that
 * item from the adapter's data. Other codes show the server message, and network errors show the
 * check-network string.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.DialogInterface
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

internal class UserJiaoJiQuanDeleteConfirmListener(private val outer: UserJiaoJiQuanDeleteClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        val params = HashMap<String,String>()
        val sp = outer.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val  token = sp.getString(Constant.SP_USER_TOKLEN,"")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The item is captured here, so remove(item) in the response deletes this object even if
        // data was reordered or shortened in between.
        val item = outer.adapter.data[outer.position]
        val jiami_id = AesUtils.encrypt(item.article_id, Constant.AES_KEY, Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("article_id",jiami_id)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE, HttpResult::class.java, null,
                object :Response.Listener<HttpResult>{
                    override fun onResponse(result: HttpResult) {
                        when(result.code){
                            1->{
                                // dialog is the DialogInterface passed to onClick. The listener
                                // captures it so it can be dismissed once the server confirms the
                                // delete.
                                dialog.dismiss()
                                outer.adapter.data.remove(item)
                                outer.adapter.liv.notifyLoadMoreSuccessful(outer.adapter.haveMore)
                            }
                            else->{
                                Toast.makeText(outer.adapter.context!!,result.res,Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                },
                object :Response.ErrorListener{
                    override fun onErrorResponse(volleyError: VolleyError) {
                        // On a network error data is untouched, so another confirm sends the same
                        // article_id again.
                        System.out.print("error " + volleyError)
                        Toast.makeText(outer.adapter.context!!, outer.adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
        request.setParams(params)
        outer.adapter.mQueue!!.add(request)
    }
}
