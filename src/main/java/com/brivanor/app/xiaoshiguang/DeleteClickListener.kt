/*
 * Asks for confirmation before deleting the article held in a JJQDetailEntity, then posts the
 * encrypted session token and article id to the delete endpoint through the activity's Volley
 * queue. The confirming action sits on the dialog's negative button. A response with code 1 closes
 * the dialog and finishes the activity. Any other code shows the server's res text, and a network
 * error shows a connectivity message.
 */
package com.brivanor.app.xiaoshiguang

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant

internal class DeleteClickListener(private val activity: JJQDetailActivity, private val entity: JJQDetailEntity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("是否确认删除")
        //设置正面按钮
        builder.setPositiveButton("否") { dialog, which -> dialog.dismiss() }
        //设置反面按钮
        builder.setNegativeButton("是") { dialog, which ->
            val params = HashMap<String, String>()
            // The token is read when the user confirms, not when the listener is built.
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

            val token = sp.getString(Constant.SP_USER_TOKLEN, "")

            // Token and article id are each AES-encrypted with the same key and IV before going
            // into the form params.
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("article_id", jiami_id)

            val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE, HttpResult::class.java, null,
                    Response.Listener<HttpResult> { httpResult ->
                        if (httpResult.code == 1) {
                            dialog.dismiss()
                            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show()
                            // Finishing leaves the detail screen for the article that was just
                            // deleted.
                            activity.finish()
                        } else
                            Toast.makeText(activity, httpResult.res, Toast.LENGTH_SHORT).show()
                    },
                    Response.ErrorListener { error ->
                        print("error $error")
                        Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })

            request.setParams(params)
            // This throws if the activity has not created mQueue yet.
            activity.mQueue!!.add(request)
        }
        //设置点击对话框以外的区域的取消事件
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
        // getButton returns buttons only after show(), so the colors are applied after it.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-0x777778)

    }
}
