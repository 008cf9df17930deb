/*
 * Edits a group's intro text and returns it to the caller. The field is prefilled from the intent
 * extra "intro". The save button sends the current text back under the same key with RESULT_OK and
 * closes the screen. The back button closes the screen without setting a result, so the caller
 * receives RESULT_CANCELED.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class BianjiGonggaoActivity : Base2Activity(), View.OnClickListener {
    private lateinit var tool: MyToolBar

    @SuppressLint("WrongViewCast")
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tool_ibtn_left->{
                finish()
            }
            R.id.tv_baocun->{
                val intent=Intent()
                // The text is read at save time, so any edits made since the screen opened are
                // included.
                intent.putExtra("intro",findViewById<EditText>(R.id.edt_intro).text.toString())
                setResult(RESULT_OK,intent)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bianji_gonggao)
        initView()
    }

    private fun initView(){
        tool = findViewById(R.id.tool_gonggao)
        tool.set(R.mipmap.back, 0, "群介绍")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_baocun).setOnClickListener(this)
        // A missing "intro" extra gives null, which leaves the field empty.
        findViewById<EditText>(R.id.edt_intro).setText(intent.getStringExtra("intro"))
    }
}
