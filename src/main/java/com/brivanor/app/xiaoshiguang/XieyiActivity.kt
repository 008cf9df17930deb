/*
 * Shows a fixed text screen whose only control is the toolbar's left button, which closes it. The
 * text view is made to scroll itself so long content stays readable.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.view.MyToolBar

class XieyiActivity : Base2Activity(), View.OnClickListener {
    private lateinit var toolBar: MyToolBar
    private lateinit var tv_xieyi: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xieyi)
        toolBar = findViewById(R.id.tool_xieyi)
        toolBar.let {
            it.set(R.mipmap.ic_launcher, 0, "《小时光注册协议》")
            // The activity is its own click listener, and onClick only reacts to this button's id.
            it.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        }
        tv_xieyi = findViewById(R.id.tv_xieyi)
        // Without a movement method a plain TextView does not scroll, so text beyond its height
        // could not be reached.
        tv_xieyi.movementMethod = ScrollingMovementMethod()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }
}
