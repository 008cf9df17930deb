// Stand-in for Fragment.requireView(), a member that later support libraries (AndroidX fragment 1.1) added and
// support 28.0.0 lacks: the fragment's view, or an IllegalStateException while it has none.
package com.brivanor.app.xiaoshiguang.fragment

import android.support.v4.app.Fragment
import android.view.View

fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
