/*
 * Runs a QR-code scanner whose camera preview starts in onStart and stops in onStop. ZXingView
 * reports decoded text back through the QRCodeView.Delegate callbacks. On success, the text after
 * the first slash goes to OtherCenterActivity as the id extra, and this screen finishes.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class ScanActivity : AppCompatActivity(), View.OnClickListener, QRCodeView.Delegate {
    private lateinit var zxview: ZXingView
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // The id is everything after the first '/', so "x/123" gives "123". With no slash, indexOf
        // returns -1, the start becomes 0 and the whole string is used. A null result throws here.
        LogUtils.print("result:" + result!!.subSequence(result!!.indexOf("/") + 1, result!!.length))
        val intent = Intent(this, OtherCenterActivity::class.java)
        intent.putExtra("id", result!!.subSequence(result!!.indexOf("/") + 1, result!!.length))
        startActivity(intent)
        // finish only schedules the close, so the vibration and restart of recognition below still
        // run.
        finish()
        vibrate()
        zxview.startSpot();
    }

    override fun onScanQRCodeOpenCameraError() {
        LogUtils.print("camera error")
    }

    private lateinit var tool: MyToolBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        initView()
    }

    override fun onStart() {
        super.onStart()
        zxview.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        zxview.startSpotAndShowRect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scanner view's resources after the activity's own teardown.
        zxview.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        zxview.stopCamera()
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    private fun initView() {
        zxview = findViewById(R.id.zxing_view)
        zxview.setDelegate(this)
        tool = findViewById(R.id.tool_scan)
        tool.set(R.mipmap.back, 0, "扫一扫")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
    }
}
