/*
 * A Handler bound to the creating thread's looper; handleMessage discards every message.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Handler
import android.os.Message

class DongtaiDetailActivityHandler : Handler() {


    override fun handleMessage(msg: Message) {


    }


}
