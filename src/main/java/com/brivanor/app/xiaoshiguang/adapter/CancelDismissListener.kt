/*
 * Dismisses the dialog it is set on as soon as that dialog is cancelled.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.DialogInterface

internal object CancelDismissListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
