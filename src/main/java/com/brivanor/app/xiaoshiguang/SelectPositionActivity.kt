/*
 * Shows a location screen whose only wired action is the toolbar's left button, which closes the
 * activity.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import com.brivanor.app.xiaoshiguang.view.MyToolBar

class SelectPositionActivity : Base2Activity(), View.OnClickListener {
    override fun onClick(v: View) {
        when(v.id){
            R.id.tool_ibtn_left->finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_position)
        initView()
    }

    /**
     * Runs after setContentView, because tool_weizhi is looked up in the layout that call
     * inflates.
     */
    private fun initView(){
        tool= findViewById<MyToolBar>(R.id.tool_weizhi) as MyToolBar
        tool!!.set(R.mipmap.position_btn_off,0,"")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
    }
    private var editext:EditText?=null
    private var tool:MyToolBar?=null
}
