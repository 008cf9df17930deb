/*
 * Click listener whose onClick does nothing at all.
 */
package com.brivanor.app.xiaoshiguang

import android.view.View

class JJQDetailNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // intentionally empty
    }
}
