/*
 * On click, shows the card's rl_caozuo panel with a scale animation, but only while it is GONE; a
 * visible panel is left alone.
 */
package com.brivanor.app.xiaoshiguang

import android.view.View
import android.widget.LinearLayout
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import kotlin.jvm.internal.Ref

class JJQDetailToggleActionsListener(private val viewRef: Ref.ObjectRef<View>) : View.OnClickListener {
    /**
     * Wraps a plain card view in a new Ref, for callers that do not share one.
     */
    constructor(card: View) : this(Ref.ObjectRef<View>().apply { element = card })
    override fun onClick(v: View?) {
        if (viewRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility == View.GONE) {
            viewRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).startAnimation(
                AnimationTools.scaleAnimation(0.0, 1.0, 1.0, 1.0, 1.0f, 1.0f, 100)
            )
            viewRef.element.findViewById<LinearLayout>(R.id.rl_caozuo).visibility = View.VISIBLE
        }
    }
}
