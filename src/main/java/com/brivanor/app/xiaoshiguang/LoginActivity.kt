/*
 * Signs a user in with phone and password against the app's server, and also starts login and
 * sharing through the Weibo, QQ and WeChat SDKs. onCreate installs the Weibo SDK, wires the social
 * buttons, builds the Volley queue and then sets up the form, whose text watchers enable the login
 * button only when the fields pass length checks. A successful server login stores the token and
 * profile in SharedPreferences, tells the main screen, and closes this activity. Results of QQ
 * login and Weibo SSO return through onActivityResult, which routes them by request code to the
 * SDK that started each flow.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.LoginResule
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog
import com.brivanor.app.xiaoshiguang.wxapi.Params
import org.json.JSONObject

/**
 * Registers itself with NiuActivity2Manager in onCreate and removes itself in onDestroy, so the
 * pair must stay balanced.
 */
class LoginActivity : Base2Activity(), View.OnClickListener {

    /**
     * Created in onCreate and stopped in onDestroy, so login requests may only be queued while the
     * activity is alive.
     */
    var mQueue: RequestQueue? = null
    var edt_phone: EditText? = null
    var edt_mima: EditText? = null
    private var tv_hello: TextView? = null
    private var tv_nihao: TextView? = null
    private var btn_login: Button? = null
    var context: Context? = null

    /**
     * Set in initSDK; onActivityResult forwards non-QQ results here, so Weibo SSO completes only
     * if this handler still exists.
     */
    private var mSsoHandler: SsoHandler? = null
    private var shareHandler: WbShareHandler? = null
    /**
     * One instance is shared by the QQ login call and onActivityResult, so the login result
     * reaches the same listener that started the flow.
     */
    private var loginListener: BaseUiListener? = null


    /**
     * Dispatches the six social buttons wired in initSDK; any other view id falls through and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_weibo -> {
                // Starts client SSO; the outcome arrives later via onActivityResult and
                // authorizeCallBack, and SelfWbAuthListener only logs it.
                mSsoHandler!!.authorizeClientSso(SelfWbAuthListener())
            }
            R.id.tv_weibo_share -> {
                val textObj = TextObject()
                textObj.title = "title"
                textObj.text = "text"
                textObj.actionUrl = "http://www.baidu.com"
                val weboMessage = WeiboMultiMessage()
                weboMessage.textObject = textObj
                // The second argument is passed straight to the Weibo share handler along with the
                // text-only message.
                shareHandler!!.shareMessage(weboMessage, true)
            }
            R.id.tv_qq -> {
                val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
                //第二个参数： 权限的作用域：get_user_info   或者all，为所有权限
                LogUtils.print("null:$mTencent    $loginListener")
                // The result returns through onActivityResult under the QQ request code and is
                // handed to loginListener.
                mTencent.login(this, "all", loginListener, true)
            }
            R.id.tv_qq_lianxiren -> {
                val mTencent2 = Tencent.createInstance("YOUR_QQ_APP_ID", this)
                val params = Bundle()
                // req_type 1 is passed to the QQ SDK for both the friend share and the QZone
                // share; each share gets a fresh BaseUiListener.
                params.putInt("req_type", 1)
                params.putString("title", "要分享的标题")
                params.putString("summary", "要分享的摘要")
                params.putString("targetUrl", "http://www.qq.com/news/1.html")
                params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif")
                params.putString("appName", "测试应用222222")
                mTencent2.shareToQQ(this, params, BaseUiListener())
            }
            R.id.tv_qq_qzone -> {
                val mTencent1 = Tencent.createInstance("YOUR_QQ_APP_ID", this)
                val params1 = Bundle()
                params1.putInt("req_type", 1)
                params1.putString("title", "标题")
                params1.putString("summary", "摘要")
                params1.putString("targetUrl", "http://www.baidu.com")
                val imageUrls = arrayListOf<String>("https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=3090190282,3840485051&fm=27&gp=0.jpg",
                        "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=2457461011,1790840907&fm=27&gp=0.jpg")
                // QZone takes the images as a list under imageUrl, while the friend share above
                // passes a single string under the same key.
                params1.putStringArrayList("imageUrl", imageUrls)
                mTencent1.shareToQzone(this, params1, BaseUiListener())
            }
            R.id.tv_weixin -> {
                val progersssDialog = ProgersssDialog(this)
                progersssDialog.setMsg("正在登录，请稍后")
                progersssDialog.setCancelable(true)
                // The app id must be registered with WeChat before sendReq, otherwise the auth
                // request is not tied to this app.
                val api = WXAPIFactory.createWXAPI(this, Params.APPID, false)
                api.registerApp(Params.APPID)

                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // The state value is sent with the request so a response can be matched to it.
                req.state = "wechat_sdk_demo_test"
                api.sendReq(req)
            }
        }
    }

    /**
     * setContentView must come before initSDK and initView, because both look up views in the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initSDK()
        context = this
        mQueue = Volley.newRequestQueue(this)
        initView()
        NiuActivity2Manager.getInstance().addActivity(this)
    }

    private fun initSDK() {

        // The scope string lists the Weibo permissions requested at authorization time; install
        // must run before the SSO and share handlers are built.
        val mAuthInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app-site.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write")
        WbSdk.install(this, mAuthInfo)
        mSsoHandler = SsoHandler(this)
        shareHandler = WbShareHandler(this)
        shareHandler!!.registerApp()
        shareHandler!!.setProgressColor(0x33b5e5)

        findViewById<TextView>(R.id.tv_weibo).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_weibo_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_qq).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_qq_lianxiren).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_qq_qzone).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_weixin).setOnClickListener(this)

        loginListener = BaseUiListener()
    }

    /**
     * Reads the hidden status_bar_height resource id by reflection on the internal dimen class,
     * then converts it to pixels; any failure is printed and 0 is returned.
     */
    private fun getStatusBarHeight(): Int {
        var statusBarHeight = 0

        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(obj).toString())
            statusBarHeight = resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return statusBarHeight
    }

    override fun onDestroy() {
        mQueue?.stop()
        NiuActivity2Manager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11101: request code of the QQ login
        if (requestCode == 11101) {
            // Tencent parses the returned intent and calls loginListener's onComplete, onError or
            // onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        } else if (mSsoHandler != null) {
            mSsoHandler!!.authorizeCallBack(requestCode, resultCode, data)
        }
    }

    private fun initView() {
        tv_hello = findViewById<View>(R.id.tv_login_hello) as TextView
        tv_nihao = findViewById<View>(R.id.tv_login_nihao) as TextView
        edt_phone = findViewById<View>(R.id.edt_login_phone) as EditText
        edt_mima = findViewById<View>(R.id.edt_login_mima) as EditText
        // Enables the button when the password has at least 6 characters and the phone exactly 11,
        // e.g. 11 digits and "abc12" stays disabled. On each password edit the shared watcher's
        // afterTextChanged runs after this onTextChanged, so its enabled state and background are
        // the ones left in place.
        edt_mima!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs only after a user edit, by which time btn_login has already been
                // assigned below.
                if (edt_mima!!.length() >= 6 && edt_phone!!.length() == 11) {
                    btn_login!!.isEnabled = true
                    btn_login!!.setBackgroundColor(Color.parseColor("#0AAFBC"))
                } else {
                    btn_login!!.isEnabled = false
                    btn_login!!.setBackgroundColor(Color.parseColor("#EAEAEA"))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        btn_login = findViewById<View>(R.id.btn_login) as Button
        btn_login!!.setOnClickListener {
            val params = HashMap<String, String>()
            // Both fields are AES-encrypted with the fixed key and IV from Constant before being
            // posted, so the server must decrypt with the same pair.
            val jiami_phone = AesUtils.encrypt(edt_phone!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
            val jiami_pass = AesUtils.encrypt(edt_mima!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
            params.put("phone", jiami_phone);
            params.put("password", jiami_pass);
            val gsonRequest = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_USER_LOGIN,
                    LoginResule::class.java, null, Response.Listener<LoginResule> { response ->
                if (response.code == 1) {
                    //登陆成功，记录用户信息
                    val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, MODE_PRIVATE)
                    val edit = sp.edit()
                    edit.putString(Constant.SP_USER_TOKLEN, response.token)
                    edit.putString(Constant.SP_USER_ID, response.user_id)
                    edit.putString(Constant.SP_USER_NAME, response.name)
                    edit.putString(Constant.SP_USER_HEAD, response.head)
                    // commit writes synchronously, so the token is stored before the main screen
                    // is refreshed and this activity finishes.
                    edit.commit()
                    // Assumes the main activity is registered with NiuActivityManager; the login
                    // screen closes right after it refreshes.
                    NiuActivityManager.getInstance().main.setMain()
                    finish()
                } else {
                    Toast.makeText(this@LoginActivity, response.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { error ->
                //登陆失败
                System.out.print("error $error")
                // Any Volley failure, whether network or parsing, shows the same "check network"
                // message.
                Toast.makeText(this@LoginActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
            gsonRequest.setParams(params)
            mQueue!!.add(gsonRequest)
        }
        // Starts disabled until the watchers see valid input.
        btn_login!!.isEnabled = false
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Enables the button for an 11-character phone and any non-empty password, e.g. 11
                // digits and "a" enables it.
                if (edt_phone!!.text.toString().length == 11 && edt_mima!!.text.toString().length > 0) {
                    btn_login!!.isEnabled = true
                    btn_login!!.setBackgroundResource(R.drawable.shape_btn_clickable)
                } else {
                    btn_login!!.isEnabled = false
                    btn_login!!.setBackgroundResource(R.drawable.shape_btn_unclickable)
                }
            }
        }
        // The same watcher object serves both fields, so an edit in either one re-checks both
        // lengths.
        edt_phone!!.addTextChangedListener(watcher)
        edt_mima!!.addTextChangedListener(watcher)
    }

    /**
     * Called from the layout's onClick attribute, as are startRegister and startWangji, so each
     * needs this public View signature.
     */
    fun login_finish(view: View) {
        finish()
    }

    fun startRegister(view: View) {
        val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
        startActivity(intent)
    }

    fun startWangji(view: View) {
        val intent = Intent(this@LoginActivity, WanjiActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only logs each Weibo authorization outcome; the token passed to onSuccess is not stored.
     */
    class SelfWbAuthListener : WbAuthListener {
        override fun onSuccess(token: Oauth2AccessToken?) {
            LogUtils.print("onSuccess")
        }

        override fun onFailure(wbConnectErrorMessage: WbConnectErrorMessage?) {
            LogUtils.print("onFailure")
        }

        override fun cancel() {
            LogUtils.print("onCancel")
        }
    }

    class BaseUiListener : IUiListener {
        override fun onComplete(obj: Any?) {
            if (obj == null) {
                LogUtils.print("返回为空" + "  登录失败")
            }
            // The QQ SDK result is cast to JSONObject; an empty object is logged as a failed
            // login, and anything else is logged with its content.
            val response: JSONObject = obj as JSONObject
            if (null != response && response.length() == 0) {
                LogUtils.print("返回为空" + "  登录失败")
            } else {
                LogUtils.print("登录成功" +"   "+ obj.toString())
            }
        }

        override fun onCancel() {
        }

        override fun onError(uiError: UiError?) {
            // Logs the error code, detail and message reported by the QQ SDK.
            LogUtils.print("error:" + uiError!!.errorCode + "   " + uiError.errorDetail + "  " + uiError.errorMessage)
        }

        fun doComplete(valuse: JSONObject) {
        }
    }
}
