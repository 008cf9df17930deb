/*
 * Dismisses the dialog on any button click; the button id is ignored.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.DialogInterface

object CancelDeleteListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
