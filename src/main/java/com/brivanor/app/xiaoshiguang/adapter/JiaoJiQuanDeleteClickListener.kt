/*
 * Opens the 是否确认删除 dialog for the article at position. 否 goes to DismissListener and cancelling
 * goes to CancelDismissListener. 是 goes to a DeleteConfirmListener that is given this object so it
 * can read adapter and position. Button colours are set after show().
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

internal class JiaoJiQuanDeleteClickListener(val adapter: JiaoJiQuanAdapter, val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")
        builder.setPositiveButton("否", DismissListener)
        builder.setNegativeButton("是", DeleteConfirmListener(this))
        builder.setOnCancelListener(CancelDismissListener)
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
    }
}
