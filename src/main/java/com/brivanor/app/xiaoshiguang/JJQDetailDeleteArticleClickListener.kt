/*
 * Asks for confirmation and then deletes a JJQ detail article. On confirmation it AES-encrypts the
 * saved login token and the article id and queues a POST on the activity's Volley queue. A code-1
 * reply dismisses the dialog, shows the server text and finishes the detail screen. Other replies
 * show only the server text, and a network error shows a check-network toast.
 */
package com.brivanor.app.xiaoshiguang

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import java.util.HashMap

class JJQDetailDeleteArticleClickListener(private val activity : JJQDetailActivity, private val entity : JJQDetailEntity) :View.OnClickListener {
   override fun onClick(v: View?) {
      val builder = AlertDialog.Builder(activity)
      builder.setMessage("是否确认删除")
      // The positive button carries the 否 label and only dismisses. The deletion is wired to the
      // negative button, labelled 是.
      builder.setPositiveButton("否", DismissClickListener)
      builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
         override fun onClick(dialog: DialogInterface?, which: Int) {
            val params = HashMap<String, String>()
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            val jiami_id = AesUtils.encrypt(entity.article_id, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("article_id", jiami_id)
            val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_ARTICLE, HttpResult::class.java, null, Response.Listener<HttpResult> { response ->
               if (response.code == 1) {
                  // dialog here is the DialogInterface passed to the button's onClick, not the val
                  // declared further down.
                  dialog!!.dismiss()
                  Toast.makeText(activity, response.res, Toast.LENGTH_SHORT).show()
                  activity.finish()
               } else {
                  Toast.makeText(activity, response.res, Toast.LENGTH_SHORT).show()
               }
            }, Response.ErrorListener { error ->
               print("error " + error)
               Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
            request.setParams(params)
            activity.mQueue!!.add(request)
         }
      })
      // Cancelling with back or an outside touch only dismisses the dialog, and nothing is sent.
      builder.setOnCancelListener {
         dialog ->
         dialog!!.dismiss()
      }
      val dialog = builder.create()
      dialog.show()
      // Button colours are set after show(), because AlertDialog creates its buttons only once it
      // is shown.
      val btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
      btnNegative.setTextColor(-0xeb6101)
      val btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
      btnPositive.setTextColor(-0x777778)
   }
}
