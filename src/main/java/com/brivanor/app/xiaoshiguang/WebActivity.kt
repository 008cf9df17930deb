/*
 * Shows the web page named by the launching intent's url extra, under a toolbar whose back button
 * closes the activity.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton

import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class WebActivity : Base2Activity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "活动")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        val webSettings = findViewById<WebView>(R.id.web_view).getSettings()
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one, and
        // goes to the network only when none does.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        findViewById<WebView>(R.id.web_view).loadUrl(getIntent().getStringExtra("url"))
        LogUtils.print("url:" + getIntent().getStringExtra("url"))
    }
}
