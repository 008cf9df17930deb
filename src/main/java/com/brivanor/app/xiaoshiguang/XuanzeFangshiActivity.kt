/*
 * Lets the user pick one of four payment routes for the order, top-up or purchase described by the
 * launching Intent, then starts that payment. Tapping a row stores the route in type and swaps the
 * row icons. The confirm button then posts AES-encrypted token and Intent fields through a Volley
 * queue created in onCreate. The first route checks whether a payment password exists, then either
 * opens WangjiActivity or reveals the PasswordView, whose finish callback posts the password; the
 * others hand a server-built order to the Alipay, WeChat or UnionPay SDK. The companion's pay_type
 * and pay_status, shared by all instances, decide where the screen goes after a payment.
 */
package com.brivanor.app.xiaoshiguang

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.brivanor.app.xiaoshiguang.alipay.PayResult
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.ALiPayResult
import com.brivanor.app.xiaoshiguang.htttp.result.UnionPayResult
import com.brivanor.app.xiaoshiguang.htttp.result.UserSetInfoResult
import com.brivanor.app.xiaoshiguang.htttp.result.WXPayResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.OnPasswordInputFinish
import com.brivanor.app.xiaoshiguang.view.PasswordView
import com.brivanor.app.xiaoshiguang.wxapi.Params

import kotlinx.android.synthetic.main.activity_xuanze_fangshi.*

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own click listener for every row and button and as the Handler.Callback of
 * mHandler, so all clicks arrive in onClick and all UnionPay replies arrive in handleMessage.
 */
class XuanzeFangshiActivity : Base2Activity(), View.OnClickListener, Handler.Callback {
    private var tool: MyToolBar? = null
    /**
     * Selected payment route: 0 until a row is tapped, then 1 to 4 for the four rows; the confirm
     * branch of onClick switches on it.
     */
    private var type: Int = 0
    /**
     * Created in onCreate and stopped in onDestroy; every request in this class goes through it,
     * including those from the password callbacks.
     */
    internal var mQueue: RequestQueue? = null
    /**
     * Read from the Intent's clear extra (false when absent); it picks which endpoint inputFinish
     * posts the password to, and only the true case forwards clear=true to OrderSuccessActivity.
     */
    internal var clear = false
    /**
     * Only created by the fourth route before its request is queued; handleMessage dismisses it
     * through a non-null assertion, so no message may reach handleMessage before that route has
     * run.
     */
    private var mLoadingDialog: ProgressDialog? = null
    /**
     * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
     */
    private val mMode = "00"
    /**
     * Built in onCreate on the main thread with this activity as callback, so Volley callbacks
     * hand UnionPay results to handleMessage on that thread.
     */
    private var mHandler: Handler? = null
    private val TN_URL_01 = HttpAddress.METHOD_UNIONPAY_PAY

    /**
     * Gets either a message whose obj is the order string from the UnionPay response, or an empty
     * message from the failure paths. Only a non-empty string starts the UnionPay SDK; anything
     * else shows a network error dialog. Returning false lets the Handler run its own
     * handleMessage after this callback.
     */
    override fun handleMessage(msg: Message?): Boolean {

        LogUtils.print("tn:" + msg!!.obj)
        // Dismissed first, so the progress dialog opened by the fourth route never stays over the
        // SDK screen or over the error dialog.
        if (mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
        if (msg.obj != null && (msg.obj as String).isNotEmpty()) {
            UPPayAssistEx.startPay(this, null, null, msg.obj as String, mMode)

        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("错误提示")
            builder.setMessage("网络连接失败,请重试!")
            builder.setNegativeButton("确定") { dialog, which -> dialog.dismiss() }
            builder.create().show()
        }
        return false
    }

    /**
     * 支付结果返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 401 is used for both WangjiActivity and OrderSuccessActivity; a RESULT_OK from
        // either is passed on to this screen's caller before the screen closes.
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.print("activityResult:" + requestCode + "  " + data)
        if (requestCode == 401 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        } else if (requestCode == 10) {
            // For request code 10 the outcome comes from the pay_result extra, compared
            // case-insensitively; a missing or unrecognised value leaves msg empty, so the dialog
            // shows only its title.
            var msg = ""
            val str = data!!.extras!!.getString("pay_result")
            LogUtils.print("data:" + data.extras)
            if ("success".equals(str, ignoreCase = true)) {
                if (data.hasExtra("result_data")) {

                    val result = data.extras!!.getString("result_data")
                    try {
                        val resultJson = JSONObject(result)
                        val sign = resultJson.getString("sign")
                        val dataOrg = resultJson.getString("data")

                    } catch (e: JSONException) {
                    }

                }
                // Success is reported whether or not result_data is present or parses as JSON,
                // since a JSONException there is caught and ignored.
                msg = "支付成功！"
            } else if ("fail".equals(str, ignoreCase = true)) {
                msg = "支付失败！"
            } else if ("cancel".equals(str, ignoreCase = true)) {
                msg = "用户取消了支付"
            }
            val builder = AlertDialog.Builder(this)
            builder.setTitle("支付结果通知")
            builder.setMessage(msg)
            builder.setInverseBackgroundForced(true)
            builder.setNegativeButton("确定") { dialog, which -> dialog.dismiss() }
            builder.create().show()
        }
    }

    override fun onClick(v: View?) {
        // v is asserted non-null. The four payment rows only set type and the icons; nothing is
        // sent until tv_zhifu is tapped.
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.ll_yue -> {
                // Each row branch marks its own icon with payment_sel_go and resets the other
                // three to payment_go, so after any row tap exactly one icon shows as selected.
                type = 1
                img1.setImageResource(R.mipmap.payment_sel_go)
                img2.setImageResource(R.mipmap.payment_go)
                img3.setImageResource(R.mipmap.payment_go)
                img4.setImageResource(R.mipmap.payment_go)

            }
            R.id.ll_zhifubao -> {
                type = 2
                img2.setImageResource(R.mipmap.payment_sel_go)
                img1.setImageResource(R.mipmap.payment_go)
                img3.setImageResource(R.mipmap.payment_go)
                img4.setImageResource(R.mipmap.payment_go)

            }
            R.id.ll_weixin -> {
                type = 3
                img3.setImageResource(R.mipmap.payment_sel_go)
                img2.setImageResource(R.mipmap.payment_go)
                img1.setImageResource(R.mipmap.payment_go)
                img4.setImageResource(R.mipmap.payment_go)

            }
            R.id.ll_yinlian -> {
                type = 4
                img4.setImageResource(R.mipmap.payment_sel_go)
                img2.setImageResource(R.mipmap.payment_go)
                img3.setImageResource(R.mipmap.payment_go)
                img1.setImageResource(R.mipmap.payment_go)

            }
            // Dispatches on the route last chosen; while type is still 0 the else branch asks the
            // user to choose one.
            R.id.tv_zhifu -> when (type) {
                1 -> {//余额
                    val params = HashMap<String, String>()
                    // The token defaults to an empty string when none is stored. Like every other
                    // field sent from this screen, it is AES-encrypted with Constant.AES_KEY and
                    // Constant.AES_IV.
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    params.put("token", jiami_token)
                    // This request only asks whether a payment password is set (is_pass); the
                    // balance payment itself is sent later, from the PasswordView's inputFinish.
                    val requests = GsonRequest(
                        Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_USER_SET_INFO, UserSetInfoResult::class.java,
                        null,
                        Response.Listener { response: UserSetInfoResult ->
                            if (response.code == 1) {
                                // is_pass 0 offers to open WangjiActivity, 1 reveals the
                                // PasswordView, and any other value does nothing.
                                when {
                                    //未设置支付密码
                                    response.is_pass == 0 -> {
                                        val builder = AlertDialog.Builder(this)
                                        builder.setMessage("您还未设置支付密码,是否前往设置?")
                                        builder.setPositiveButton("取消") { dialog, which -> dialog.dismiss() }
                                        // The negative button, not the positive one, opens
                                        // WangjiActivity with set=false for request 401, so a
                                        // RESULT_OK from there closes this screen through
                                        // onActivityResult.
                                        builder.setNegativeButton("确定") { dialog, which ->
                                            val intent = Intent(this@XuanzeFangshiActivity, WangjiActivity::class.java)
                                            intent.putExtra("set", false)
                                            startActivityForResult(intent, 401)
                                        }
                                        builder.setOnCancelListener { dialog -> dialog.dismiss() }
                                        val dialog = builder.create()
                                        dialog.show()
                                        // The button colours are set after show() because
                                        // AlertDialog creates its buttons only when shown; before
                                        // that, getButton returns null.
                                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-0x777778)
                                    }
                                    response.is_pass == 1 -> {
                                        val view = findViewById<PasswordView>(R.id.pwd_view)
                                        view.visibility = View.VISIBLE
                                    }
                                    else -> {
                                    }
                                }
                            } else {
                                //展示错误信息
                                Toast.makeText(this@XuanzeFangshiActivity, response.res, Toast.LENGTH_SHORT).show()
                            }
                        }, Response.ErrorListener { error ->
                            Toast.makeText(this, this.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        })
                    // Parameters are attached after construction and before the request is queued.
                    requests.setParams(params)
                    mQueue!!.add(requests)
                }
//支付宝
                2 -> {
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    params.put("token", AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV))
                    // The id, type, cz and vip_type extras of the launching Intent are sent, each
                    // converted to text before encryption. Absent numeric extras become "0" or
                    // "0.0"; for example, a cz extra of 12.5F is encrypted as the text "12.5".
                    params.put("order_id", AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV))
                    params.put("type", AesUtils.encrypt(intent.getIntExtra("type", 0).toString(), Constant.AES_KEY, Constant.AES_IV))
                    params.put("cz_money", AesUtils.encrypt(intent.getFloatExtra("cz", 0F).toString(), Constant.AES_KEY, Constant.AES_IV))
                    params.put("vip_type", AesUtils.encrypt(intent.getIntExtra("vip_type", 0).toString(), Constant.AES_KEY, Constant.AES_IV))
                    // Unlike the balance requests, the URL is HttpAddress.METHOD_ZFB_PAY alone,
                    // with no HttpAddress.ADDRESS prefix; the WeChat and UnionPay requests do the
                    // same.
                    val requests = GsonRequest(
                        Request.Method.POST, HttpAddress.METHOD_ZFB_PAY, ALiPayResult::class.java,
                        null,
                        Response.Listener { response ->
                            LogUtils.print("zhifubao:" + response.toString())
                            when (response.code) {
                                1 -> {
                                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs
                                    // on a new thread, and its toasts and the activity start are
                                    // posted back with runOnUiThread.
                                    val payRunnable = Runnable {
                                        val alipay = PayTask(this@XuanzeFangshiActivity)
                                        val result = PayResult(alipay.payV2(response.orderInfo, true))
                                        // 判断resultStatus 为9000则代表支付成功
                                        if (result.resultStatus.equals("9000")) {
                                            // Routes on the companion pay_type read from the
                                            // Intent in onCreate. 1 and 3 show a toast and close;
                                            // 2 opens OrderSuccessActivity with clear=true and
                                            // closes; any other value leaves the screen open with
                                            // no message.
                                            when (pay_type) {
                                                1 -> {
                                                    this@XuanzeFangshiActivity.runOnUiThread { Toast.makeText(this@XuanzeFangshiActivity, "充值成功", Toast.LENGTH_SHORT).show() }
                                                    finish()
                                                }
                                                2 -> {
                                                    this@XuanzeFangshiActivity.runOnUiThread(Runnable {
                                                        Toast.makeText(this@XuanzeFangshiActivity, "订单支付成功", Toast.LENGTH_SHORT).show()
                                                        val intent = Intent(this@XuanzeFangshiActivity, OrderSuccessActivity::class.java)
                                                        // getIntent() is needed here because the local
                                                        // intent shadows the activity's own Intent property.
                                                        intent.putExtra("id", getIntent().getStringExtra("id"))
                                                        intent.putExtra("clear", true)
                                                        startActivity(intent)
                                                        finish()
                                                    })
                                                }
                                                3 -> {
                                                    this@XuanzeFangshiActivity.runOnUiThread { Toast.makeText(this@XuanzeFangshiActivity, "会员购买成功", Toast.LENGTH_SHORT).show() }
                                                    finish()
                                                }
                                            }
                                        } else {
                                            // Any resultStatus other than 9000 ends here: result
                                            // and status are logged, then a single toast is shown.
                                            LogUtils.print("res:" + result.result + "   " + result.resultStatus)
                                            this@XuanzeFangshiActivity.runOnUiThread { Toast.makeText(this@XuanzeFangshiActivity, "支付未完成", Toast.LENGTH_SHORT).show() }
                                        }
                                    }
                                    // 在子线程中发起支付
                                    val payThread = Thread(payRunnable)
                                    payThread.start()
                                }
                                else -> {
                                    // For any code other than 1, no payment thread is started and
                                    // only a toast is shown.
                                    Toast.makeText(this@XuanzeFangshiActivity, "获取支付订单失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        Response.ErrorListener { error ->
                            Toast.makeText(this@XuanzeFangshiActivity, this@XuanzeFangshiActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            // On failure the error is logged and, when the server sent a body,
                            // that body is logged too, decoded with the platform default charset.
                            Log.e("LOGIN-ERROR", error.message, error)
                            val htmlBodyBytes = error.networkResponse?.data
                            if (htmlBodyBytes != null) {
                                Log.e("LOGIN-ERROR", String(htmlBodyBytes), error)
                            }
                        })

                    requests.setParams(params)
                    mQueue!!.add(requests)

                }
//微信支付
                3 -> {
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    params.put("token", AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV))
                    params.put("order_id", AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV))
                    params.put("type", AesUtils.encrypt(intent.getIntExtra("type", 0).toString(), Constant.AES_KEY, Constant.AES_IV))
                    params.put("cz_money", AesUtils.encrypt(intent.getFloatExtra("cz", 0F).toString(), Constant.AES_KEY, Constant.AES_IV))
                    params.put("vip_type", AesUtils.encrypt(intent.getIntExtra("vip_type", 0).toString(), Constant.AES_KEY, Constant.AES_IV))
                    val requests = GsonRequest(
                        Request.Method.POST, HttpAddress.METHOD_WX_PAY, WXPayResult::class.java,
                        null,
                        Response.Listener { response ->
                            when (response.code) {
                                1 -> {

                                    // The WeChat API object is created and registered with
                                    // Params.APPID on each tap, before the request is built from
                                    // the server's orderInfo.
                                    val api = WXAPIFactory.createWXAPI(this@XuanzeFangshiActivity, Params.APPID,true)
                                    api.registerApp(Params.APPID)
                                    //创建支付需要的参数
                                    val req = PayReq().apply {
                                        appId = response.orderInfo.appid
                                        partnerId = response.orderInfo.partnerid
                                        prepayId = response.orderInfo.prepayid
                                        // packageValue and extData are fixed strings; the other
                                        // fields are copied unchanged from orderInfo, with paysign
                                        // becoming sign.
                                        packageValue = "Sign=WXPay"
                                        nonceStr = response.orderInfo.noncestr
                                        timeStamp = response.orderInfo.timestamp
                                        sign=response.orderInfo.paysign
                                        extData = "app data"
                                    }

                                    // The fields are printed to standard output before sendReq.
                                    // sendReq only hands the request to the WeChat app, and
                                    // nothing in this listener waits for the outcome.
                                    System.out.print(req.appId)
                                    System.out.print(req.partnerId)
                                    System.out.print(req.prepayId)
                                    System.out.print(req.packageValue)
                                    System.out.print(req.nonceStr)
                                    System.out.print(req.timeStamp)
                                    System.out.print("sign" + req.sign)
                                    System.out.print(req.extData)
                                    //请求支付
                                    api.sendReq(req)
                                    System.out.print("ccccc")

                                }
                                else -> {
                                    Toast.makeText(this@XuanzeFangshiActivity, "获取支付订单失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        Response.ErrorListener { error ->
                            Toast.makeText(this@XuanzeFangshiActivity, this@XuanzeFangshiActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                        })

                    requests.setParams(params)
                    mQueue!!.add(requests)
                }
                4 -> {
                    // The progress dialog appears only on this route. handleMessage dismisses it
                    // in all three outcomes (success, a non-1 code and a network error), because
                    // all three post to mHandler.
                    mLoadingDialog = ProgressDialog.show(this, "", "正在获取支付订单", true)
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    params.put("token", AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV))
                    params.put("order_id", AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV))
                    params.put("type", AesUtils.encrypt(intent.getIntExtra("type", 0).toString(), Constant.AES_KEY, Constant.AES_IV))
                    params.put("cz_money", AesUtils.encrypt(intent.getFloatExtra("cz", 0F).toString(), Constant.AES_KEY, Constant.AES_IV))
                    params.put("vip_type", AesUtils.encrypt(intent.getIntExtra("vip_type", 0).toString(), Constant.AES_KEY, Constant.AES_IV))
                    val requests = GsonRequest(
                        Request.Method.POST, HttpAddress.METHOD_UNIONPAY_PAY, UnionPayResult::class.java,
                        null,
                        Response.Listener { response ->
                            when (response.code) {
                                1 -> {

                                    LogUtils.print("o:" + response.toString())
                                    LogUtils.print("orderInfo:" + response.orderInfo)
                                    // The order string goes through mHandler rather than starting
                                    // the SDK here, so dismissing the dialog and starting the SDK
                                    // share one path in handleMessage.
                                    val msg = mHandler!!.obtainMessage()
                                    msg.obj = response.orderInfo
                                    mHandler!!.sendMessage(msg)
                                }
                                else -> {
                                    // Empty messages carry a null obj, which handleMessage turns
                                    // into the network error dialog.
                                    mHandler!!.sendEmptyMessage(0)
                                }
                            }
                        },
                        Response.ErrorListener { error ->
                            mHandler!!.sendEmptyMessage(0)
                        })

                    requests.setParams(params)
                    mQueue!!.add(requests)

                }
                else -> {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Acts only when the companion pay_status is true. onCreate resets it to false and nothing in
     * this class sets it to true, so this branch runs only if pay_status is set from outside this
     * class.
     */
    override fun onResume() {
        super.onResume()
        if (pay_status) {
            when (Companion.pay_type) {
                1 -> finish()
                // For pay_type 2 it opens OrderSuccessActivity with the order id and clear=true,
                // then finishes; pay_type values other than 1 to 3 leave the screen as it is.
                2 -> {
                    val intent = Intent(this, OrderSuccessActivity::class.java)
                    intent.putExtra("id", getIntent().getStringExtra("id"))
                    intent.putExtra("clear", true)
                    startActivityForResult(intent, 401)
                    finish()
                }
                3 -> finish()
            }
        }
    }

    override fun onDestroy() {
        // Stopping the queue before super.onDestroy halts its dispatchers, so queued requests are
        // not started for a finished activity.
        mQueue?.stop()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xuanze_fangshi)
        // The queue and the handler are both set up here, before initView installs the listeners
        // that use them.
        mQueue = Volley.newRequestQueue(this)
        clear = intent.getBooleanExtra("clear", false)
        mHandler = Handler(this)
        initView()
        // pay_type is the Intent's type extra (0 if absent). The first row stays visible only for
        // 2, and the Alipay callback and onResume route on the same value.
        pay_type = intent.getIntExtra("type", 0)
        if (pay_type != 2) ll_yue.visibility = View.GONE
        // Reset on every creation, so a true left in the companion by an earlier instance cannot
        // trigger the redirect in onResume.
        Companion.pay_status=false
    }

    private fun initView() {
        tool = findViewById(R.id.tool_fangshi)
        // The toolbar's left button is wired to onClick, where it finishes the activity.
        tool!!.set(R.mipmap.back, 0, "选择方式")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        ll_yue.setOnClickListener(this)
        ll_zhifubao.setOnClickListener(this)
        ll_weixin.setOnClickListener(this)
        ll_yinlian.setOnClickListener(this)
        tv_zhifu.setOnClickListener(this)
        // The button text embeds the money extra as given, with no formatting.
        tv_zhifu.text="确认支付"+intent.getStringExtra("money")+"元"
        // Setting a listener makes the password view clickable, so taps on it are consumed and do
        // not reach views beneath it.
        pwd_view.setOnClickListener {

        }
        // inputFinish runs once the PasswordView reports a complete entry. The entered strPassword
        // is encrypted and posted with the token and order id, and the clear flag picks the
        // endpoint.
        pwd_view.setOnFinishInput(object : OnPasswordInputFinish {
            override fun inputFinish() {
                // If clear is true, the password goes to METHOD_MY_ORDER_PAY_ALL_MONEY and
                // clear=true is forwarded; if false, it goes to METHOD_WALLET_PAY_ORDER without
                // it. On code 1 both open OrderSuccessActivity for request 401; otherwise both
                // show the server's res text.
                if (clear) {
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_order_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_pay_pass = AesUtils.encrypt(pwd_view.strPassword, Constant.AES_KEY, Constant.AES_IV)
                    LogUtils.print("order_id:" + intent.getStringExtra("id"))
                    params.put("token", jiami_token)
                    params.put("order_id", jiami_order_id)
                    params.put("pay_pass", jiami_pay_pass)

                    val requests = GsonRequest(
                        Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_PAY_ALL_MONEY, HttpResult::class.java, null,
                        Response.Listener { response ->
                            when {
                                response.code == 1 -> {
                                    val intent = Intent(this@XuanzeFangshiActivity, OrderSuccessActivity::class.java)
                                    intent.putExtra("id", getIntent().getStringExtra("id"))
                                    intent.putExtra("clear", true)
                                    // This screen stays open under OrderSuccessActivity and closes
                                    // only when that activity returns RESULT_OK through
                                    // onActivityResult.
                                    startActivityForResult(intent, 401)
                                    }
                                else -> Toast.makeText(this@XuanzeFangshiActivity, response.res, Toast.LENGTH_SHORT).show()
                            }
                        },
                        Response.ErrorListener { error ->
                            print("error $error")
                            Toast.makeText(
                                this@XuanzeFangshiActivity,
                                this@XuanzeFangshiActivity.getString(R.string.qingjianchawangluo),
                                Toast.LENGTH_LONG
                            )
                                .show()
                        })
                    requests.setParams(params)
                    mQueue!!.add(requests)
                } else {
                    val params = HashMap<String, String>()
                    val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_order_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_pay_pass = AesUtils.encrypt(pwd_view.strPassword, Constant.AES_KEY, Constant.AES_IV)
                    LogUtils.print("order_id:" + intent.getStringExtra("id"))
                    params.put("token", jiami_token)
                    params.put("order_id", jiami_order_id)
                    params.put("pay_pass", jiami_pay_pass)

                    val requests = GsonRequest(
                        Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_WALLET_PAY_ORDER, HttpResult::class.java, null,
                        Response.Listener { response ->
                            when {
                                response.code == 1 -> {
                                    val intent = Intent(this@XuanzeFangshiActivity, OrderSuccessActivity::class.java)
                                    intent.putExtra("id", getIntent().getStringExtra("id"))
                                    startActivityForResult(intent, 401)
                                }
                                else -> Toast.makeText(this@XuanzeFangshiActivity, response.res, Toast.LENGTH_SHORT).show()
                            }
                        },
                        Response.ErrorListener { error ->
                            print("error $error")
                            Toast.makeText(
                                this@XuanzeFangshiActivity,
                                this@XuanzeFangshiActivity.getString(R.string.qingjianchawangluo),
                                Toast.LENGTH_LONG
                            )
                                .show()
                        })
                    requests.setParams(params)
                    mQueue!!.add(requests)
                }
            }

            // outfo hides the password view again and leaves the chosen route in type, so
            // confirming again repeats the password check.
            override fun outfo() {
                val view = findViewById<PasswordView>(R.id.pwd_view)
                view.visibility = View.GONE
            }

            // Opens WangjiActivity without the set extra and not for a result, so returning from
            // it does not close this screen.
            override fun forgetPwd() {
                val intent = Intent(this@XuanzeFangshiActivity, WangjiActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Static state shared by every instance and readable from other classes; it outlives any
     * single activity, which is why onCreate resets pay_status.
     */
    companion object {

        /**
         * Copied from the Intent's type extra in onCreate; when several instances exist, the value
         * set by the one created last holds.
         */
        var pay_type = 0
        /**
         * 支付返回标识
         */
        var pay_status = false
    }
}
