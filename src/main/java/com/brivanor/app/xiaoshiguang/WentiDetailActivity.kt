/*
 * Shows the page in the intent's url extra in a WebView, with the name extra as the toolbar title
 * and the back button finishing the activity.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton

import com.brivanor.app.xiaoshiguang.view.MyToolBar

class WentiDetailActivity : Base2Activity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wenti_detail)
        findViewById<MyToolBar>(R.id.tool_wenti).set(R.mipmap.back, 0, getIntent().getStringExtra("name"))
        findViewById<MyToolBar>(R.id.tool_wenti).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        // The WebView keeps its default settings here; no cache mode is set.
        findViewById<WebView>(R.id.web_view).loadUrl(getIntent().getStringExtra("url"))
    }
}
