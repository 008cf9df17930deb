/*
 * Shows the delete confirmation dialog and hands the actual deletion to
 * UserJiaoJiQuanDeleteConfirmListener, which receives this listener.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.app.AlertDialog
import android.view.View

/**
 * adapter and position are public because UserJiaoJiQuanDeleteConfirmListener reads both through
 * its outer reference.
 */
internal class UserJiaoJiQuanDeleteClickListener(val adapter: UserJiaoJiQuanAdapter,val position:Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(adapter.context)
        builder.setMessage("是否确认删除")
        // the positive button cancels, the negative one confirms the deletion
        builder.setPositiveButton("否", CancelDeleteListener)
        builder.setNegativeButton("是", UserJiaoJiQuanDeleteConfirmListener(this))
        builder.setOnCancelListener(DismissOnCancelListener)
        val dialog = builder.create()
        dialog.show()
        // Button colours can only be set once show() has created the buttons.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFF149EFF.toInt())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF888888.toInt())
    }
}
