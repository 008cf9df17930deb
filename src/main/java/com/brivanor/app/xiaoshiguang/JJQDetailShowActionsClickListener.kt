/*
 * Reveals the hidden rl_caozuo action panel inside the referenced view and starts a scale
 * animation on it. A click while the panel is already visible does nothing.
 */
package com.brivanor.app.xiaoshiguang

import android.view.View
import android.widget.LinearLayout
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import kotlin.jvm.internal.Ref

/**
 * The view is read from rootRef.element at click time, not when the listener is built.
 */
class JJQDetailShowActionsClickListener(private val rootRef : Ref.ObjectRef<View>) : View.OnClickListener {
   override fun onClick(v: View?) {
      if (rootRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility == View.GONE) {
         rootRef.element.findViewById<LinearLayout>(R.id.rl_caozuo)
                 .startAnimation(AnimationTools.scaleAnimation(0.0, 1.0, 1.0, 1.0, 1f, 1f, 100.toLong()))
         rootRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility = View.VISIBLE
      }
   }
}
