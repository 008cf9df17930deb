package com.brivanor.app.xiaoshiguang

import android.view.View

class JJQDetailActivityOnloadData7 : View.OnClickListener {
   override fun onClick(v: View?) {

   }
}
