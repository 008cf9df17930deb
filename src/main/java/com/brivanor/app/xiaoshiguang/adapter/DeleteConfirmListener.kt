/*
 * When the confirm button of a delete dialog is clicked, posts the encrypted user token and the
 * encrypted article_id of the clicked item to the delete-article address through the adapter's
 * Volley queue. The adapter and position come from the JiaoJiQuanDeleteClickListener it was built
 * with. If the reply has code 1, it dismisses the dialog, removes that item from the adapter's
 * data and redraws the list through liv. Any other code shows the server's res text, and a network
 * failure shows a long check-network toast.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant

internal class DeleteConfirmListener(private val click: JiaoJiQuanDeleteClickListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val params = HashMap<String, String>()
        val sp = click.adapter.context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The item at click.position must be a JiaoJiQuanEntity, or this cast throws before any
        // request is made.
        val jiami_id = AesUtils.encrypt((click.adapter.data[click.position] as JiaoJiQuanEntity).article_id, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["article_id"] = jiami_id
        val request1 = GsonRequest(Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE, HttpResult::class.java, null,
                Response.Listener<HttpResult> { o ->
                    if (o.code == 1) {
                        dialog.dismiss()
                        // The item is looked up again by click.position when the reply arrives,
                        // not when the dialog button was clicked.
                        click.adapter.data.remove(click.adapter.data[click.position])
                        click.adapter.liv!!.notifyLoadMoreSuccessful(click.adapter.haveMore)
                    } else {
                        Toast.makeText(click.adapter.context!!, o.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { volleyError: VolleyError ->
                    print("error $volleyError")
                    Toast.makeText(click.adapter.context!!, click.adapter.context!!.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        // The parameters are attached before the request is queued, so they go out with that POST.
        request1.setParams(params)
        click.adapter.mQueue!!.add(request1)
    }
}
