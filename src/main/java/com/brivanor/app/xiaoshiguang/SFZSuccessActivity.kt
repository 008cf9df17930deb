/*
 * Shows the authentication result; tapping done sets RESULT_OK and closes the screen, which lets
 * SFZRenzhengActivity finish as well.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.brivanor.app.xiaoshiguang.view.MyToolBar

import kotlinx.android.synthetic.main.activity_sfzsuccess.*

class SFZSuccessActivity : Base2Activity(), View.OnClickListener {
    private lateinit var tool: MyToolBar
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_done -> {
                // Leaving with the back button instead returns RESULT_CANCELED, which keeps the
                // form screen open.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sfzsuccess)
        initView()
    }

    private fun initView() {
        tool = findViewById(R.id.tool)
        tool.set(0, 0, "认证结果")
        tv_done.setOnClickListener(this)
    }
}
