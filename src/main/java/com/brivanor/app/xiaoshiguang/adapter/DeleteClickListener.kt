/*
 * Opens a confirm dialog for deleting the adapter item at a fixed position. "是" sits in the
 * negative slot and runs ConfirmDeleteClickListener. "否" and cancelling only dismiss the dialog.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View

class DeleteClickListener(val adapter:HomeFujinDongtaiAdapter,val position:Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否删除动态")
        builder.setPositiveButton("否", DismissClickListener)
        builder.setNegativeButton("是", ConfirmDeleteClickListener(this))
        builder.setOnCancelListener(DismissCancelListener)
        val s = builder.create()
        s.show()
        // getButton returns the buttons only after show(), so the colours must be set after that
        // call.
        s.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF149EFF.toInt())
        s.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY)
    }
}
