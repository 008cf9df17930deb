/*
 * An invite screen that shares a fixed title, summary and link to QQ, Qzone, WeChat chat, WeChat
 * moments or Weibo. Tapping the invite text shows a mask and a share panel, and the cancel button
 * or the mask hides them. QQ, Qzone and Weibo shares run on the main thread through SDK objects
 * built in initView. The two WeChat shares run on a one-thread executor, because they first
 * download a thumbnail through readImage and readStream. onActivityResult hands SDK results back
 * to Tencent or the Weibo SSO handler, and onDestroy shuts the executor down.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.wxapi.Params

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class YaoQingActivity : Base2Activity(), View.OnClickListener {
    private lateinit var tool: MyToolBar
    private var activity: YaoQingActivity? = null
    /**
     * Created in initView, so every share branch that uses it depends on initView having run in
     * onCreate.
     */
    private var mTencent: Tencent? = null
    /**
     * Holds a single thread, so WeChat share tasks run one at a time in tap order.
     */
    private lateinit var executorService: ExecutorService

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tv_yaoqing -> {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_share).visibility = View.VISIBLE
                //分享
            }
            R.id.btn_quxiao, R.id.view_mask -> {
                // INVISIBLE hides both views but keeps their layout space; the mask's own click
                // reaches this branch too.
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<View>(R.id.ll_share).visibility = View.INVISIBLE
            }
            R.id.rl_qq -> {
                val params = Bundle()
                // The default QQ share type takes one image URL as a plain string, along with
                // title, summary, link and app name.
                params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, "小时光")
                params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, "一个年轻人都会用的平台")
                params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, "http://xz.appsite.example")
                params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, "http://www.appsite.example/logo.jpg")
                params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, "测试应用222222")
                mTencent!!.shareToQQ(this, params, LoginActivity.BaseUiListener())
            }
            R.id.rl_qq_zone -> {
                val params = Bundle()
                // Qzone's image-text type takes its image URLs as a string list, even though only
                // one is given here.
                params.putInt(com.tencent.connect.share.QzoneShare.SHARE_TO_QZONE_KEY_TYPE, com.tencent.connect.share.QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
                params.putString(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_TITLE, "小时光")
                params.putString(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_SUMMARY, "一个年轻人都会用的平台")
                params.putString(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://xz.appsite.example")
                val arrayList = ArrayList<String>()
                arrayList.add("http://www.appsite.example/logo.jpg")
                params.putStringArrayList(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_IMAGE_URL, arrayList)
                mTencent!!.shareToQzone(this, params, LoginActivity.BaseUiListener())
            }
            R.id.rl_wx -> {
                // This work runs off the main thread because readImage does network I/O, which
                // Android does not allow on the main thread.
                executorService!!.execute(Runnable {
                    val api = WXAPIFactory.createWXAPI(this@YaoQingActivity, Params.APPID, true)
                    api.registerApp(Params.APPID)
                    val wbgpage2 = WXWebpageObject()
                    wbgpage2.webpageUrl = "http://xz.appsite.example"
                    val msg2 = WXMediaMessage(wbgpage2)
                    msg2.title = "小时光"
                    msg2.description = "一个年轻人都会用的平台"
                    // If the thumbnail download fails, the exception is printed and the message is
                    // still sent without a thumbnail.
                    try {
                        msg2.thumbData = readImage("http://www.appsite.example/logo.jpg")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val req = SendMessageToWX.Req()
                    val bundle = Bundle()
                    bundle.putInt("from", 1)
                    // The tag is "webpage" followed by the current time in milliseconds, which
                    // makes each request's transaction string distinct.
                    req.transaction = buildTransaction("webpage")
                    req.message = msg2
                    // WXSceneSession sends to a chat; the moments branch below is the same except
                    // it uses WXSceneTimeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    api.sendReq(req)
                })
            }
            R.id.rl_pyq -> {
                executorService!!.execute(Runnable {
                    val api = WXAPIFactory.createWXAPI(this@YaoQingActivity, Params.APPID, true)
                    api.registerApp(Params.APPID)
                    val wbgpage2 = WXWebpageObject()
                    wbgpage2.webpageUrl = "http://xz.appsite.example"
                    val msg2 = WXMediaMessage(wbgpage2)
                    msg2.title = "小时光"
                    msg2.description = "一个年轻人都会用的平台"
                    try {
                        msg2.thumbData = readImage("http://www.appsite.example/logo.jpg")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val req = SendMessageToWX.Req()
                    val bundle = Bundle()
                    bundle.putInt("from", 1)
                    req.transaction = buildTransaction("webpage")
                    req.message = msg2
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                    api.sendReq(req)
                })
            }
            R.id.rl_weibo -> {
                val textObj = TextObject()
                textObj.title = "小时光";
                // Weibo gets a text object, so the link is also appended to the body text after
                // two spaces.
                textObj.text = "一个年轻人都会用的平台" + "  " + "http://xz.appsite.example"
                textObj.actionUrl = "http://xz.appsite.example";
                val weboMessage = WeiboMultiMessage()
                weboMessage.textObject = textObj

                shareHandler.shareMessage(weboMessage, false)
            }
        }
    }

    private lateinit var mSsoHandler: SsoHandler
    private lateinit var shareHandler: WbShareHandler
    /**
     * Request code 11101 is passed to the Tencent SDK; every other code goes to the Weibo SSO
     * handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11101) {
            mTencent!!.onActivityResult(requestCode, resultCode, data)
        } else {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data)
        }
    }

    /**
     * Only a 5-second connect timeout is set. The connection is disconnected in finally whether
     * the read succeeds or throws, and any exception goes to the caller, which catches it.
     */
    @Throws(Exception::class)
    fun readImage(path: String): ByteArray {
        val url = URL(path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "GET"
            conn.connectTimeout = 5000
            val inStream = conn.inputStream
            // 得到图片的二进制数据，以二进制封装得到数据，具有通用性
            return inStream.use { readStream(it) }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte image, for
     * instance, might arrive as 1024, 1024 and 452 bytes, giving a 2500-byte array.
     */
    @Throws(Exception::class)
    fun readStream(inStream: InputStream): ByteArray {
        val outSteam = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = inStream.read(buffer)
        while (len != -1) {
            outSteam.write(buffer, 0, len)
            len = inStream.read(buffer)
        }
        outSteam.close()
        inStream.close()
        return outSteam.toByteArray()
    }

    /**
     * A null type gives just the millisecond timestamp; "webpage" gives that word with the
     * timestamp appended.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null)
            System.currentTimeMillis().toString()
        else
            type + System.currentTimeMillis()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yao_qing)
        executorService = Executors.newFixedThreadPool(1)
        initView()
    }

    override fun onDestroy() {
        // shutdown stops new tasks but lets a share already queued finish.
        executorService.shutdown()
        super.onDestroy()
    }

    private fun initView() {
        activity = this
        tool = findViewById(R.id.tool_yaoqing)
        tool.let { it.set(R.mipmap.back, 0, "邀请好友") }
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_yaoqing).setOnClickListener(this)
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_qq).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_qq_zone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_wx).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_pyq).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_weibo).setOnClickListener(this)
        findViewById<Button>(R.id.btn_quxiao).setOnClickListener(this)

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        // The app key, redirect URL and comma-separated permission scopes are installed into the
        // Weibo SDK before the SSO and share handlers are created from this activity.
        val mAuthInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.appsite.example", "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog,invitation_write")
        WbSdk.install(this, mAuthInfo)
        mSsoHandler = SsoHandler(this)
        shareHandler = WbShareHandler(this)
        // The share handler is registered here, before any Weibo tap can call shareMessage.
        shareHandler.registerApp()
        shareHandler.setProgressColor(0x33b5e5)
    }

    /**
     * Each of the three callbacks only logs which outcome happened.
     */
    private class AuthListener : WbAuthListener {
        override fun onSuccess(oauth2AccessToken: Oauth2AccessToken?) {
            LogUtils.print("onSuccess")
        }

        override fun onFailure(wbConnectErrorMessage: WbConnectErrorMessage?) {
            LogUtils.print("onFailure")
        }

        override fun cancel() {
            LogUtils.print("cancel")
        }
    }
}
