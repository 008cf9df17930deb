/*
 * Handler whose handleMessage ignores every message; the splash screen uses it to post delayed
 * Runnables.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Handler
import android.os.Message

internal class SplanshHandler : Handler() {
    override fun handleMessage(msg: Message) {

    }
}
