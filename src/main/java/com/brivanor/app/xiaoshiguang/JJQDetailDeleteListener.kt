/*
 * Asks for confirmation before an article is deleted, then posts the delete request. onClick
 * builds an AlertDialog. The negative button, labelled 是, encrypts the stored token and the
 * entity's article_id and sends them through the activity's mQueue. On code 1 that closes the
 * dialog and finishes the activity; other codes and network errors only show a toast.
 */
package com.brivanor.app.xiaoshiguang

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import java.util.HashMap

class JJQDetailDeleteListener(
    private val activity: JJQDetailActivity,
    private val entity: JJQDetailEntity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("是否确认删除")
        // The positive button carries the 否 label and only dismisses, so it never sends a request.
        builder.setPositiveButton("否") { dialog, which -> dialog.dismiss() }
        builder.setNegativeButton("是") { dialog, which ->
            val params = HashMap<String, String>()
            val sp1 = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            // The token and article_id are each encrypted with the same Constant key and IV before
            // going into params.
            val jiamiToken = AesUtils.encrypt(sp1.getString(Constant.SP_USER_TOKLEN, ""), Constant.AES_KEY, Constant.AES_IV)
            val jiamiId = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiamiToken
            params["article_id"] = jiamiId
            val request = GsonRequest<HttpResult>(
                Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE,
                HttpResult::class.java,
                null,
                object : Response.Listener<HttpResult> {
                    override fun onResponse(httpResult: HttpResult) {
                        if (httpResult.code == 1) {
                            // Here dialog is the click lambda's own parameter, the dialog whose
                            // button was pressed.
                            dialog.dismiss()
                            activity.finish()
                        } else {
                            Toast.makeText(activity, httpResult.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        System.out.print("error $volleyError")
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.qingjianchawangluo),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )
            request.setParams(params)
            // The request runs asynchronously, and mQueue!! throws if the activity's queue is
            // null.
            activity.mQueue!!.add(request)
        }
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
        // getButton is called after show(), once the dialog's buttons exist. The literal
        // 0xff149eff is beyond Int range, so Kotlin types it as Long and toInt() gives the opaque
        // ARGB colour.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xff149eff.toInt())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GRAY)
    }
}
