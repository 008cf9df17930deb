/*
 * Shows a toolbar titled page whose left button closes it, with a WebView that loads one fixed
 * remote page.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton

import com.brivanor.app.xiaoshiguang.view.MyToolBar

class ZhuanqianActivity : Base2Activity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zhuanqian)
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "赚钱攻略")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        val webView = findViewById<WebView>(R.id.web_view)
        // The page loads with the WebView's default settings; for example, JavaScript stays
        // disabled because nothing enables it.
        webView.loadUrl("http://www.appsite.example/home/makemoney/index.html")
    }
}
