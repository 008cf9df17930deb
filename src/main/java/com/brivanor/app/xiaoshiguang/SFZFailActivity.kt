/*
 * Shows a failed verification result: the toolbar title is set, and the reason comes from the
 * intent extra "cause". The back arrow and tv_back_home just close this screen. tv_retry opens
 * QiyeTijiaoActivity and finishes this one, so going back from there skips this result page.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.view.MyToolBar

class SFZFailActivity : Base2Activity(), View.OnClickListener {
    private var tool: MyToolBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sfzfail)
        initView()
    }

    private fun initView() {
        tool = findViewById<View>(R.id.myToolBar) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "认证结果")
        tool!!.findViewById<View>(R.id.tool_ibtn_left).setOnClickListener(this)
        // If the extra is absent, getStringExtra returns null and the TextView shows no text.
        findViewById<TextView>(R.id.tv_cause).text = intent.getStringExtra("cause")
        findViewById<TextView>(R.id.tv_retry).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_back_home).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tool_ibtn_left, R.id.tv_back_home -> finish()
            R.id.tv_retry -> {
                startActivity(Intent(this, QiyeTijiaoActivity::class.java))
                finish()
            }
        }
    }
}
