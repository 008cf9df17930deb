/*
 * Screen with a toolbar whose back button finishes the activity, plus a recycler view looked up by
 * id in initView.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class TaJJQActivity:Base2Activity(),View.OnClickListener{

    /**
     * Both views are set in initView after setContentView and are dereferenced there with !!.
     */
    private var tool:MyToolBar? = null
    private var liv:NiuRecycleView? = null
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ta_jjq)
        initView()
    }

    private fun initView(){
        tool = findViewById(R.id.tool)
        tool!!.set(R.mipmap.back,0,"相册")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById<NiuRecycleView>(R.id.liv_jjq)
    }
}
