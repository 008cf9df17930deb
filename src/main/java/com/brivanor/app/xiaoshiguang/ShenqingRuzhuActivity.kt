/*
 * Acts as the entry screen for applying: the toolbar back button closes it, and two rows open
 * ShenqingGerenActivity or ShenqingShangjiaActivity with plain startActivity, so this screen stays
 * underneath them.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class ShenqingRuzhuActivity : Base2Activity(), View.OnClickListener {
    private var tool: MyToolBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shenqing_ruzhu)
        initView()
    }

    private fun initView() {
        tool = findViewById(R.id.tool_ruzhu)
        // The toolbar gets the same set(R.mipmap.back, 0, "申请入驻") call used in
        // ShenqingGerenActivity.
        tool!!.set(R.mipmap.back, 0, "申请入驻")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_geren).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_shangjia).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the three views registered in initView route here, so v is not null when this runs.
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.ll_geren -> {
                val intent = Intent(this@ShenqingRuzhuActivity, ShenqingGerenActivity::class.java)
                startActivity(intent)
            }
            R.id.ll_shangjia -> {
                val intent2 = Intent(this@ShenqingRuzhuActivity, ShenqingShangjiaActivity::class.java)
                startActivity(intent2)
            }
        }
    }
}
