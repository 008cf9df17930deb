/*
 * A view click listener whose handler ignores every click.
 */
package com.brivanor.app.xiaoshiguang

import android.view.View

class EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
