/*
 * Drives the personal application screen by asking the server for the user's verification state
 * and rendering it. On each resume request() posts the AES-encrypted stored token, then fills the
 * head image, grade text and progress view, greys out finished rows and attaches click handlers
 * only to rows still open. The sfz and other fields, set from that reply and from
 * onActivityResult, decide whether the next button is enabled. Open rows start the WeChat auth
 * request, an order request followed by a pay flow on a worker thread, or another activity. The
 * dialog field is shared by the WeChat and pay branches, and onResume dismisses it if it is
 * showing.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.ALiPayResult
import com.brivanor.app.xiaoshiguang.htttp.result.MyRenzhengResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog
import com.brivanor.app.xiaoshiguang.view.ProgressSeek
import com.brivanor.app.xiaoshiguang.wxapi.Params
import com.alipay.sdk.app.PayTask
import com.brivanor.app.xiaoshiguang.alipay.PayResult
import jp.wasabeef.glide.transformations.CropCircleTransformation
import android.util.Log
import java.util.HashMap

class ShenqingGerenActivity : Base2Activity(), View.OnClickListener {
    private var tool: MyToolBar? = null
    private var progress: ProgressSeek? = null
    /**
     * Holds id_card_at from the last reply, or 1 after a RESULT_OK for request 401; next is
     * enabled only when this is 1.
     */
    private var sfz = 0
    /**
     * Sum of ali_at, wx_at and bank_at, so ali 0, wx 1 and bank 1 give 2; the next button needs at
     * least 1.
     */
    private var other = 0
    /**
     * Created in onCreate and read with !! everywhere else, so requests can only be queued after
     * onCreate has run.
     */
    private var mQueue: RequestQueue? = null

    /**
     * Replaced on every WeChat or pay click, so only the most recent dialog can be dismissed
     * through this field.
     */
    private var dialog: ProgersssDialog? = null
    override fun onResume() {
        super.onResume()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        // Re-fetches on every return to the screen, for example back from another activity or the
        // auth app, so the rows follow the server's state.
        request()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Android calls onActivityResult before onResume, so the request() fired just after can
        // overwrite this local sfz with the server's id_card_at.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            // Removing the listener stops the finished row from being opened again before the
            // refresh arrives.
            findViewById<LinearLayout>(R.id.ll_idcard).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).text = "已认证"
            findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).setTextColor(Color.parseColor("#aaaaaa"))
            sfz = 1
            // Uses the other value from the last server reply, because this callback changes only
            // sfz.
            if (sfz == 1 && other >= 1) {
                findViewById<Button>(R.id.btn_next).isEnabled = true
                findViewById<Button>(R.id.btn_next).setBackgroundColor(Color.parseColor("#0AAFBC"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shenqing_geren)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down, so no further queued
        // requests are sent for this screen.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        tool = findViewById(R.id.tool_shenqing)
        tool!!.set(R.mipmap.back, 0, "申请入驻")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        val ok = findViewById<Button>(R.id.btn_next)
        // Starts disabled, and only request() or onActivityResult enable it; the verification rows
        // get listeners later, from request().
        ok.isEnabled = false
        progress = findViewById(R.id.proview_renzheng)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.ll_idcard -> {
                val intent = Intent(this@ShenqingGerenActivity, SFZRenzhengActivity::class.java)
                startActivityForResult(intent, 401)
            }
            R.id.ll_weixin -> {
                dialog = ProgersssDialog(this@ShenqingGerenActivity)
                dialog!!.setMsg("正在拉取微信")
                // The SDK is registered with the app id before sendReq, because the request is
                // sent through that registration.
                val wxapi = WXAPIFactory.createWXAPI(this@ShenqingGerenActivity, Params.APPID, true)
                wxapi.registerApp(Params.APPID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                wxapi.sendReq(req)
            }
            R.id.ll_zhifubao -> {
                dialog = ProgersssDialog(this@ShenqingGerenActivity)
                dialog!!.setMsg("正在拉取支付宝")
                val map = HashMap<String, String>()
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                // A missing token is sent as an encrypted empty string, not skipped.
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                map["token"] = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                // Both fields go through the same key and IV as the token sent by request().
                map["type"] = AesUtils.encrypt("4", Constant.AES_KEY, Constant.AES_IV)
                val ali = GsonRequest(Request.Method.POST, HttpAddress.METHOD_ZFB_PAY, ALiPayResult::class.java, null, Response.Listener { arg ->
                    LogUtils.print("zhifubao:$arg")
                    // Volley delivers this on the main thread; any code other than 1 is ignored,
                    // so the dialog stays as it is.
                    when (arg.code) {
                        1 -> {
                            // payV2 blocks until the Alipay flow returns, so it runs on its own thread
                            val payRunnable = Runnable {
                                val alipay = PayTask(this@ShenqingGerenActivity)
                                val result = PayResult(alipay.payV2(arg.orderInfo, true))
                                // The toast goes through runOnUiThread because this runnable runs
                                // on payThread.
                                if (result.resultStatus == "9000") {
                                    if (dialog != null && dialog!!.isShowing) {
                                        dialog!!.dismiss()
                                    }
                                    runOnUiThread {
                                        Toast.makeText(this@ShenqingGerenActivity, "认证成功", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    if (dialog != null && dialog!!.isShowing) {
                                        dialog!!.dismiss()
                                    }
                                    // Any other status is only logged, with no message shown to
                                    // the user.
                                    LogUtils.print("res:" + result.result + "   " + result.resultStatus)
                                }
                            }
                            val payThread = Thread(payRunnable)
                            payThread.start()
                        }
                    }
                }, Response.ErrorListener { volleyError ->
                    Log.e("LOGIN-ERROR", volleyError.message, volleyError)
                    // Volley leaves networkResponse null when no HTTP reply came back, so the body
                    // is only logged when there is one.
                    val response = volleyError.networkResponse
                    if (response != null) {
                        val htmlBodyBytes = response.data
                        Log.e("LOGIN-ERROR", String(htmlBodyBytes, charset("UTF-8")), volleyError)
                    }
                })
                ali.setParams(map)
                mQueue!!.add(ali)
            }
            R.id.ll_yinhangka -> {
                val intent = Intent(this@ShenqingGerenActivity, TixianActivity::class.java)
                // onActivityResult acts only on request code 401, so this row's new state shows up
                // through the request() in onResume.
                startActivityForResult(intent, 403)
            }
            R.id.btn_next -> {
                val intent = Intent(this@ShenqingGerenActivity, TianXieActivity::class.java)
                // Passes "new" as true and "type" as 1 to TianXieActivity.
                intent.putExtra("new", true)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    @SuppressLint("WrongViewCast")
    private fun request() {
        val map = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // Logs only whether a token exists, never its value.
        LogUtils.print("token present:${!token.isNullOrEmpty()}")
        map["token"] = jiami_token
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ATHENTICATION, MyRenzhengResult::class.java, null, Response.Listener<MyRenzhengResult> { `object` ->
            if (`object`.code == 1) {
                // With id_card_at 1, ali_at 0, wx_at 1 and bank_at 0, sfz becomes 1 and other
                // becomes 1, so the button below is enabled.
                sfz = `object`.list.id_card_at
                other = `object`.list.ali_at + `object`.list.wx_at + `object`.list.bank_at
                progress!!.init(`object`.list.my_grade)
                // Nothing here disables the button again, so once enabled it stays enabled until
                // the activity is recreated.
                if (sfz == 1 && other >= 1) {
                    findViewById<Button>(R.id.btn_next).isEnabled = true
                    findViewById<Button>(R.id.btn_next).setBackgroundColor(Color.parseColor("#0AAFBC"))
                }
                LogUtils.print("sfz:$sfz    other:$other   grade:${`object`.list.my_grade}")
                // The reply can arrive after the screen is destroyed, and Glide rejects loads for
                // a destroyed activity.
                if (!isDestroyed) {
                    Glide.with(this@ShenqingGerenActivity).load(`object`.list.head).bitmapTransform(CropCircleTransformation(this@ShenqingGerenActivity)).into(findViewById<ImageView>(R.id.img_head_portrait))
                }
                findViewById<TextView>(R.id.tv_renzheng).text = "您认证的信用分为${`object`.list.my_grade}"
                // Each of the four flags follows the same pattern: 1 greys the status text and
                // hides the row's image, anything else makes the row clickable.
                if (`object`.list.id_card_at == 1) {
                    findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).text = "已认证"
                    findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_2).visibility = View.INVISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_idcard).setOnClickListener(this@ShenqingGerenActivity)
                }
                if (`object`.list.wx_at == 1) {
                    findViewById<TextView>(R.id.tv_weixinrenzheng).text = "已认证"
                    findViewById<TextView>(R.id.tv_weixinrenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_4).visibility = View.INVISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_weixin).setOnClickListener(this@ShenqingGerenActivity)
                }
                if (`object`.list.ali_at == 1) {
                    findViewById<TextView>(R.id.tv_zhifubaorenzheng).text = "已认证"
                    findViewById<TextView>(R.id.tv_zhifubaorenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_5).visibility = View.INVISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_zhifubao).setOnClickListener(this@ShenqingGerenActivity)
                }
                if (`object`.list.bank_at == 1) {
                    findViewById<TextView>(R.id.tv_yinhangkarenzheng).text = "已认证"
                    findViewById<TextView>(R.id.tv_yinhangkarenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_7).visibility = View.INVISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_yinhangka).setOnClickListener(this@ShenqingGerenActivity)
                }
            } else {
                // When code is not 1, the server's res text is shown and the rows keep their
                // previous state.
                Toast.makeText(this@ShenqingGerenActivity, `object`.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { volleyError ->
            val error = "error $volleyError"
            // Prints to standard output, not through LogUtils, before showing the network-check
            // message.
            print(error)
            Toast.makeText(this@ShenqingGerenActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(map)
        // Logs only the parameter names, so the encrypted token stays out of the log.
        LogUtils.print("params:${map.keys}")
        mQueue!!.add(request)
    }
}
