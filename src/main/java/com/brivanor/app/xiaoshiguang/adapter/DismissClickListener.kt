/*
 * Shared stateless handler that dismisses the dialog for any button pressed.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
       dialog.dismiss()
    }
}
