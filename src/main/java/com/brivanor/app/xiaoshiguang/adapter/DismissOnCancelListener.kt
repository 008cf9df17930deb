/*
 * Dismisses a dialog once it is cancelled; one shared instance serves every dialog.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.DialogInterface

object DismissOnCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
