/*
 * Shared stateless handler that just dismisses whichever dialog is cancelled.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.DialogInterface

object DismissCancelListener : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
