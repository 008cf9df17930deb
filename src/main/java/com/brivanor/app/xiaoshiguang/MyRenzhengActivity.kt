/*
 * Shows the user's verification screen, with a credit score, a progress bar and eight verification
 * rows, and starts the third-party or in-app flow for each row. onCreate builds the Volley queue,
 * sets up the Weibo SDK and the QQ listener, and wires the toolbar. Every onResume calls
 * request(), which fetches the status and either greys out a verified row or attaches this
 * activity as that row's click listener. Clicks start QQ, Weibo or WeChat authorization, an Alipay
 * flow driven by server-supplied order info, or open other activities. QQ and Weibo results are
 * posted to the server with the AES-encrypted stored token, and a successful post calls request()
 * again to redraw the rows.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alipay.sdk.app.PayTask
import com.brivanor.app.xiaoshiguang.alipay.PayResult
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.ALiPayResult
import com.brivanor.app.xiaoshiguang.htttp.result.CompanyAuthResult
import com.brivanor.app.xiaoshiguang.htttp.result.MyRenzhengResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog
import com.brivanor.app.xiaoshiguang.view.ProgressSeek
import com.brivanor.app.xiaoshiguang.wxapi.Params
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.activity_my_renzheng.*
import org.json.JSONObject
import java.util.HashMap

/**
 * Acts as the click listener for the toolbar back button and for the rows that request() wires up,
 * so every click on this screen goes through onClick.
 */
class MyRenzhengActivity : Base2Activity(), View.OnClickListener {
    private var tool: MyToolBar? = null
    /**
     * Created in onCreate and stopped in onDestroy; the nested listener classes reach it through
     * activity.mQueue to send their own requests.
     */
    private var mQueue: RequestQueue? = null
    private var context: Context? = null
    /**
     * Set in initSDK; used both to start Weibo authorization and to forward activity results back
     * to the Weibo SDK.
     */
    private var mSsoHandler: SsoHandler? = null
    private var shareHandler: WbShareHandler? = null
    /**
     * The same instance is passed to Tencent.login and to Tencent.onActivityResultData, so the QQ
     * result returned through onActivityResult reaches this listener.
     */
    private var loginListener: BaseUiListener? = null
    /**
     * Replaced on every QQ, Weibo, WeChat or Alipay click; hide(), onResume and the Alipay
     * runnable dismiss it only when it is non-null and showing.
     */
    private var dialog: ProgersssDialog? = null
    /**
     * Starts at 10 in initView and is re-initialized with the server's grade in request().
     */
    private var progress: ProgressSeek? = null
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            R.id.ll_qqrenzheng -> {
                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在拉取QQ")
                // The QQ result comes back through onActivityResult with request code 11101, which
                // forwards it to loginListener.
                val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                mTencent.login(this, "all", loginListener, true);
            }
            R.id.ll_weibo -> {
                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在拉取微博")
                // The Weibo SDK reports through SelfWbAuthListener after onActivityResult passes
                // the result to mSsoHandler.authorizeCallBack.
                mSsoHandler!!.authorizeClientSso(SelfWbAuthListener(this))
            }
            R.id.ll_weixin -> {
                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在拉取微信")
                // The WeChat API is registered with Params.APPID before sending, and sendReq hands
                // the authorization request over to the WeChat app.
                val api: IWXAPI = WXAPIFactory.createWXAPI(this, Params.APPID, true)
                api.registerApp(Params.APPID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                api.sendReq(req)
            }
            R.id.ll_zhifubao -> {
                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在拉取支付宝")
                // Both the stored token and the type value are encrypted with the same AES key and
                // IV before posting; a missing token is read as an empty string.
                val params: HashMap<String, String> = HashMap()
                val sp = this.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                var token = sp.getString(Constant.SP_USER_TOKLEN, "");
                params.put("token", AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV))
                params.put("type", AesUtils.encrypt("4", Constant.AES_KEY, Constant.AES_IV))
                val request: GsonRequest<ALiPayResult> = GsonRequest(Request.Method.POST, HttpAddress.METHOD_ZFB_PAY,
                        ALiPayResult::class.java, null, object : Response.Listener<ALiPayResult> {
                    override fun onResponse(o: ALiPayResult?) {
                        LogUtils.print("zhifubao:" + o.toString())
                        // Only code 1 starts the payment; for any other code nothing further
                        // happens and the dialog stays as it is.
                        when (o!!.code) {
                            1 -> {
                                // Alipay's payV2 blocks, so it runs off the UI thread
                                val payRunnable = Runnable {
                                    val alipay = PayTask(this@MyRenzhengActivity)
                                    // payV2 takes the server-supplied orderInfo; with true the
                                    // Alipay SDK shows its own loading UI, and the returned result
                                    // is wrapped in PayResult.
                                    val result = PayResult(alipay.payV2(o.orderInfo, true))
                                    // The status string "9000" is the only one handled as success;
                                    // the dialog is dismissed in both branches, but the toast
                                    // appears only on success.
                                    if (result.resultStatus.equals("9000")) {
                                        if (dialog != null) {
                                            if (dialog!!.isShowing) {
                                                dialog!!.dismiss()
                                            }
                                        }
                                        // The toast is posted to the UI thread because this code
                                        // runs on payThread.
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                Toast.makeText(this@MyRenzhengActivity, "认证成功", Toast.LENGTH_SHORT).show()
                                            }
                                        })
                                    } else {
                                        if (dialog != null) {
                                            if (dialog!!.isShowing) {
                                                dialog!!.dismiss()
                                            }
                                        }
                                        LogUtils.print("res:" + result.result + "   " + result.resultStatus)
                                    }
                                }
                                val payThread = Thread(payRunnable)
                                payThread.start()
                            }
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        Log.e("LOGIN-ERROR", error.message, error)
                        // networkResponse is null when no HTTP response arrived, so the response
                        // body is logged only when the server actually answered.
                        val htmlBodyBytes = error.networkResponse?.data
                        if (htmlBodyBytes != null) {
                            Log.e("LOGIN-ERROR", String(htmlBodyBytes), error)
                        }
                    }
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            R.id.ll_yinhangka -> {
                val intent = Intent(this, TixianActivity::class.java)
                // The result for request code 403 lands in the else branch of onActivityResult.
                startActivityForResult(intent, 403)
            }
            R.id.ll_qiye -> {
                val params: HashMap<String, String> = HashMap()
                val sp = this.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                var token = sp.getString(Constant.SP_USER_TOKLEN, "");
                var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                params.put("token", jiami_token)
                // On code 1, if is_submit is 1 then status 0 opens QiyeRenzhengActivity, status 2
                // opens SFZFailActivity with the server's cause, and any other status does
                // nothing; otherwise QiyeTijiaoActivity opens so the company details can be
                // submitted.
                val request: GsonRequest<CompanyAuthResult> = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_AUTHENTICATION_COMPANY_INFO,
                        CompanyAuthResult::class.java, null, object : Response.Listener<CompanyAuthResult> {
                    override fun onResponse(o: CompanyAuthResult?) {
                        if (o!!.code == 1) {
                            if (o.is_submit == 1) {
                                if (o.list.status == 0) {
                                    val intent = Intent(this@MyRenzhengActivity, QiyeRenzhengActivity::class.java)
                                    startActivity(intent)
                                } else if (o.list.status == 2) {
                                    val intent = Intent(this@MyRenzhengActivity, SFZFailActivity::class.java)
                                    intent.putExtra("cause", o.list.cause)
                                    startActivity(intent)
                                }
                            } else {
                                val intent = Intent(this@MyRenzhengActivity, QiyeTijiaoActivity::class.java)
                                startActivity(intent)
                            }
                        } else {
                            // A code other than 1 shows the server's res message.
                            Toast.makeText(this@MyRenzhengActivity, o.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        System.out.print("error " + volleyError)
                        Toast.makeText(this@MyRenzhengActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            R.id.ll_shenfenzheng -> {
                val intent = Intent(this, SFZRenzhengActivity::class.java)
                // The result for request code 402 also goes to the else branch of
                // onActivityResult.
                startActivityForResult(intent, 402)
            }
        }
    }

    /**
     * A nested class rather than an inner one, so it keeps an explicit activity reference; being
     * nested in the same class, it can still read private members such as dialog and mQueue.
     */
    class SelfWbAuthListener(var activity: MyRenzhengActivity) : WbAuthListener {
        override fun onFailure(message: WbConnectErrorMessage?) {
            LogUtils.print("onFailure:" + message!!.errorCode + "   " + message.errorMessage)
            Toast.makeText(activity, "请安装微博客户端", Toast.LENGTH_SHORT).show()
            // dialog!! relies on the Weibo click having created the dialog before authorization
            // started.
            activity.dialog!!.dismiss()
        }

        override fun cancel() {
            LogUtils.print("onCancel")
        }

        /**
         * Posts the Weibo uid together with the encrypted session token; on code 1 it calls
         * activity.request() so the Weibo row redraws as verified.
         */
        override fun onSuccess(oauthToken: Oauth2AccessToken?) {
            val params: HashMap<String, String> = HashMap()
            val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            var token = sp.getString(Constant.SP_USER_TOKLEN, "");
            var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            var jiami_uid = AesUtils.encrypt(oauthToken!!.uid, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            params.put("uid", jiami_uid)
            val request: GsonRequest<HttpResult> = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ATUTHENTICATION_WEIBO,
                    HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                override fun onResponse(o: HttpResult?) {
                    if (o!!.code == 1) {
                        activity.request()
                    } else {
                        Toast.makeText(activity, o.res, Toast.LENGTH_SHORT).show()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    System.out.print("error " + volleyError)
                    Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                }
            })
            request.setParams(params)
            activity.mQueue!!.add(request)
        }

    }

    /**
     * Each callback calls activity.hide() first, so the QQ progress dialog closes whether login
     * completes, is cancelled or fails.
     */
    class BaseUiListener(var activity: MyRenzhengActivity) : IUiListener {
        override fun onComplete(obj: Any?) {
            activity.hide()
            if (obj == null) {
                LogUtils.print("返回为空  登录失败")
            } else {
                // An empty JSONObject is treated the same as a null result; getString throws a
                // JSONException if the response has no openid key.
                val jsonResponse = obj as JSONObject
                if (null != jsonResponse && jsonResponse.length() == 0) {
                    LogUtils.print("返回为空  登录失败")
                } else {
                    val openId = jsonResponse.getString("openid")
                    LogUtils.print("openId:" + openId)
                    val params: HashMap<String, String> = HashMap()
                    val sp = activity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    var token = sp.getString(Constant.SP_USER_TOKLEN, "");
                    var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    var jiami_openId = AesUtils.encrypt(openId, Constant.AES_KEY, Constant.AES_IV)
                    params.put("token", jiami_token)
                    // The QQ openid is sent under qq_id, encrypted with the same key and IV as the
                    // token.
                    params.put("qq_id", jiami_openId)
                    val request: GsonRequest<HttpResult> = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ATUTHENTICATION_QQ,
                            HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                        override fun onResponse(o: HttpResult?) {
                            if (o!!.code == 1) {
                                activity.request()
                            } else {
                                Toast.makeText(activity, o.res, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(volleyError: VolleyError) {
                            System.out.print("error " + volleyError)
                            Toast.makeText(activity, activity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        }
                    })
                    request.setParams(params)
                    activity.mQueue!!.add(request)
                }
            }
        }

        fun doComplete(valuse: JSONObject) {

        }

        override fun onCancel() {
            activity.hide()
        }

        override fun onError(uiError: UiError?) {
            activity.hide()
            LogUtils.print("error:" + uiError!!.errorCode + "   " + uiError.errorDetail + "  " + uiError.errorMessage)
        }
    }

    /**
     * Safe to call at any time: it dismisses the dialog only if it exists and is showing.
     */
    private fun hide() {
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        }
    }

    /**
     * Results with any code other than RESULT_OK are dropped without reaching either SDK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // QQ login result
                11101 -> {
                    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
                }
                else -> {
                    // Any request code other than the QQ one goes to the Weibo SSO handler when
                    // initSDK has created it.
                    LogUtils.print("request:" + requestCode)
                    if (mSsoHandler != null) {
                        mSsoHandler!!.authorizeCallBack(requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    /**
     * Runs after each return from a third-party app or a child activity, so a leftover dialog is
     * closed and the rows are fetched again with fresh status.
     */
    override fun onResume() {
        super.onResume()
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        }
        request()
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is gone.
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Must run before any click: WbSdk.install comes before the SsoHandler is built, and
     * loginListener must exist before QQ login starts or its result is forwarded.
     */
    private fun initSDK() {
        val mAuthInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(this, mAuthInfo);
        mSsoHandler = SsoHandler(this);
        shareHandler = WbShareHandler(this)
        shareHandler!!.registerApp();
        // 0xFF33B5E5 is a Long literal (4281578981) above Int.MAX_VALUE, so toInt() is needed; it
        // keeps the same 32 ARGB bits as the Int -13388315.
        shareHandler!!.setProgressColor(0xFF33B5E5.toInt());
        loginListener = BaseUiListener(this);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_renzheng)
        // The queue is created before initSDK and initView, so it exists before any click can add
        // a request.
        mQueue = Volley.newRequestQueue(this)
        initSDK()
        context = this
        initView()
    }

    /**
     * Called from onResume and after a successful QQ or Weibo bind; it posts only the encrypted
     * stored token and redraws every row from the response.
     */
    private fun request() {
        val params: HashMap<String, String> = HashMap()
        val sp = this.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN, "");
        var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        val request: GsonRequest<MyRenzhengResult> = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ATHENTICATION,
                MyRenzhengResult::class.java, null, object : Response.Listener<MyRenzhengResult> {
            override fun onResponse(o: MyRenzhengResult?) {
                if (o!!.code == 1) {
                    // Glide refuses to start a load for a destroyed activity, so the avatar load
                    // is skipped if the response arrives after destruction, while the text views
                    // are still set.
                    if (!isDestroyed) {
                        Glide.with(this@MyRenzhengActivity).load(o.list.head).bitmapTransform(CropCircleTransformation(this@MyRenzhengActivity)).into(img_head);
                    }
                    tv_name.setText(o.list.name)
                    tv_xinyong.setText("您认证的信用分为" + o.list.my_grade)
                    // For example, a my_grade of 60 replaces the initial 10 from initView and the
                    // text reads the same 60.
                    progress!!.init(o.list.my_grade)
                    // Each flag equal to 1 marks its row as verified: grey #aaaaaa text and a
                    // hidden arrow image. For any other value, the row gets this activity as its
                    // click listener.
                    if (o.list.phone_at == 1) {
                        tv_shoujirenzheng.setText("已认证")
                        tv_shoujirenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_1.visibility = View.INVISIBLE
                    } else {
                        ll_shouji.setOnClickListener(this@MyRenzhengActivity)
                    }
                    if (o.list.id_card_at == 1) {
                        tv_shenfenzhengrenzheng.setText("已认证")
                        tv_shenfenzhengrenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_2.visibility = View.INVISIBLE
                    } else {
                        ll_shenfenzheng.setOnClickListener(this@MyRenzhengActivity)
                    }
                    if (o.list.qq_at == 1) {
                        tv_qqrenzheng.setText("已认证")
                        tv_qqrenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_3.visibility = View.INVISIBLE
                    } else {
                        ll_qqrenzheng.setOnClickListener(this@MyRenzhengActivity)
                    }
                    if (o.list.wx_at == 1) {
                        tv_weixinrenzheng.setText("已认证")
                        tv_weixinrenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_4.visibility = View.INVISIBLE
                        // The WeChat row gets the click listener in both branches.
                        ll_weixin.setOnClickListener(this@MyRenzhengActivity)
                    } else {
                        ll_weixin.setOnClickListener(this@MyRenzhengActivity)
                    }
                    if (o.list.ali_at == 1) {
                        tv_zhifubaorenzheng.setText("已认证")
                        tv_zhifubaorenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_5.visibility = View.INVISIBLE
                    } else {
                        ll_zhifubao.setOnClickListener(this@MyRenzhengActivity)
                    }
                    if (o.list.weibo_at == 1) {
                        tv_weiborenzheng.setText("已认证")
                        tv_weiborenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_6.visibility = View.INVISIBLE
                    } else {
                        ll_weibo.setOnClickListener(this@MyRenzhengActivity)
                    }
                    if (o.list.bank_at == 1) {
                        tv_yinmhangkarenzheng.setText("已认证")
                        tv_yinmhangkarenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_7.visibility = View.INVISIBLE
                    } else {
                        ll_yinhangka.setOnClickListener(this@MyRenzhengActivity)
                    }
                    if (o.list.company_at == 1) {
                        tv_qiyerenzheng.setText("已认证")
                        tv_qiyerenzheng.setTextColor(Color.parseColor("#aaaaaa"))
                        img_8.visibility = View.INVISIBLE
                    } else {
                        ll_qiye.setOnClickListener(this@MyRenzhengActivity)
                    }
                } else {
                    // A code other than 1 leaves the rows as they were and shows the server's res
                    // message.
                    Toast.makeText(this@MyRenzhengActivity, o.res, Toast.LENGTH_SHORT).show()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                System.out.print("error " + volleyError)
                Toast.makeText(this@MyRenzhengActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request.setParams(params)
        mQueue!!.add(request)
    }

    private fun initView() {
        // The toolbar gets the back icon, no right icon and the title, and its left button sends
        // clicks to onClick, which finishes the activity.
        tool = findViewById<MyToolBar>(R.id.tool_renzheng)
        tool!!.set(R.mipmap.back, 0, "我的认证")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        progress = findViewById<ProgressSeek>(R.id.proview_renzheng)
        progress!!.init(10)
    }
}
