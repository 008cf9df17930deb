/*
 * Shows the same delete confirmation and sends the same encrypted blogs-delete request as
 * DeleteDynamicClickListener. The two differ only in how the post leaves the list. Confirming
 * reads the saved token, encrypts it and the id at position with AesUtils, and queues a Volley
 * POST on adapter.mQueue. A reply with code 1 drops the entry at position from adapter.data and
 * refreshes adapter.liv. Other replies toast their message, and failures toast a network-check
 * string.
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
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import java.util.HashMap

class DeleteDynamicOnClickListener(private val adapter: HomeFujinDongtaiAdapter,private val position: Int) : View.OnClickListener {
    override fun onClick(p0: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否删除动态")
        builder.setPositiveButton("否",{dialogInterface,i->
            dialogInterface.dismiss()
        })
        // The negative button labelled "是" carries the delete action, while the positive "否"
        // button only dismisses.
        builder.setNegativeButton("是",{dialogInterface,i->
            dialogInterface.dismiss()
            val params = HashMap<String, String>()
            val sp = adapter.context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")
            //加密token
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            // Only the index is kept for the success handler; the item itself is looked up here
            // just to read its id.
            val jiami_id = AesUtils.encrypt(adapter.data[position].id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            params["blogs_id"] = jiami_id
            val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_DELETE, HttpResult::class.java
                    , null, Response.Listener {
                if (it.code == 1){
                    // Removal happens by index when the reply arrives, so whatever entry sits at
                    // position then is removed. For example, with position 3 and an earlier entry
                    // already gone, the entry that was at 4 is the one dropped.
                    adapter.data.removeAt(position)
                    adapter.liv!!.notifyDataChanged()
                }else{
                    Toast.makeText(adapter!!.context, it.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error -> print("error $error")
                Toast.makeText(adapter!!.context, adapter!!.context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
            // Form fields must be attached before add, since the queue may send the request right
            // away.
            request.params = params
            adapter?.mQueue!!.add(request)
        })
        builder.setOnCancelListener({dialogInterface ->
            dialogInterface.dismiss()
        })

        val dialog = builder.create()
        dialog.show()

        // getButton only returns the buttons once show() has run, hence this order.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(0xFF149EFF.toInt())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.GRAY)
    }
}
