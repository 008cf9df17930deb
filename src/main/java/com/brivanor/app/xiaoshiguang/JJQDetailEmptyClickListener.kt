/*
 * Click listener with an empty onClick, so clicks produce no effect.
 */
package com.brivanor.app.xiaoshiguang

import android.view.View

class JJQDetailEmptyClickListener : View.OnClickListener {
   override fun onClick(v: View?) {

   }
}
