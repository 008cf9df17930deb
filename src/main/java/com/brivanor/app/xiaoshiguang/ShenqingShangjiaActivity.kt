/*
 * Runs the apply-to-become-a-merchant screen. On every resume it asks the server for the user's
 * verification flags, marks each verification row as done or clickable, and enables the next
 * button only when the gate below is met. The fields sfz, qiye and other carry those flags between
 * the network callback, onActivityResult and the click handler, so all three places test the same
 * gate. Clicks are dispatched by view id: some rows open other activities, WeChat sends an SDK
 * auth request, and Alipay posts a pay request and then runs PayTask on a worker thread. mQueue is
 * created in onCreate and must exist before request() or any click adds work.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brivanor.app.xiaoshiguang.alipay.PayResult
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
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

import java.util.HashMap

import jp.wasabeef.glide.transformations.CropCircleTransformation

class ShenqingShangjiaActivity : Base2Activity(),View.OnClickListener{
    private var tool: MyToolBar?=null
    private var mQueue: RequestQueue?=null
    private var progress: ProgressSeek?=null
    /**
     * qiye and sfz hold 0/1 flags from the server, while other is the sum of three flags, so it
     * ranges from 0 to 3; for example ali 1, wx 0, bank 1 gives 2, which passes the other>=1 test.
     */
    private var qiye : Int =0
    private var sfz :Int=0
    private var other :Int=0
    /**
     * Replaced with a new instance on each WeChat or Alipay click; onResume and the Alipay worker
     * dismiss it only if it is showing.
     */
    var dialog : ProgersssDialog?=null
    override fun onClick(v: View?) {
        // The view is force-unwrapped, and ids not listed below fall through with no effect.
        when(v!!.id){
            R.id.tool_ibtn_left -> finish()
            //点击微信认证
            R.id.ll_weixin->{
                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在拉取微信")
                // The app is registered with Params.APPID before sendReq. Nothing in this class
                // reads the authorization reply; on return, onResume dismisses the dialog and
                // re-runs request(), which picks up wx_at from the server.
                val api: IWXAPI = WXAPIFactory.createWXAPI(this, Params.APPID, true)
                api.registerApp(Params.APPID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                api.sendReq(req)
            }
            //点击支付宝验证
            R.id.ll_zhifubao->{
                dialog = ProgersssDialog(this)
                dialog!!.setMsg("正在拉取支付宝")
                // Both the token and the type value are passed through AesUtils.encrypt with the
                // same Constant key and IV before posting.
                var params = HashMap<String,String>()
                var sp = getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
                var token = sp.getString(Constant.SP_USER_TOKLEN,"")
                params.put("token",AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV))
                params.put("type", AesUtils.encrypt("4",Constant.AES_KEY,Constant.AES_IV))
                var request = GsonRequest(Request.Method.POST,HttpAddress.METHOD_ZFB_PAY,ALiPayResult::class.java,null, Response.Listener {
                    LogUtils.print("zhifubao:"+it.toString())

                    // Only code 1 starts a payment; any other code is ignored with no message to
                    // the user.
                    when(it.code){
                        //认证执行支付
                        1 ->{
                            // payV2 is a blocking call, so it runs inside this Runnable on its own
                            // Thread rather than in the Volley listener.
                            var payRunnable = Runnable {
                                val alipay = PayTask(this)
                                val result = PayResult(alipay.payV2(it.orderInfo,true))
                                // Only status "9000" leads to the success toast. Because this runs
                                // on the worker thread, the toast is posted through runOnUiThread.
                                // Any other status just logs the result and the status.
                                if(result.getResultStatus().equals("9000")){
                                    if(dialog!=null&&dialog!!.isShowing){
                                        dialog!!.dismiss()
                                    }
                                    runOnUiThread{
                                        Toast.makeText(this,"认证成功",Toast.LENGTH_SHORT).show()
                                    }
                                }else{
                                    if(dialog!=null&&dialog!!.isShowing) {
                                        dialog!!.dismiss()
                                    }
                                    LogUtils.print("res:"+result.getResult()+"   "+result.getResultStatus())
                                }
                            }
                            // The thread is started and not joined, so the listener returns at
                            // once.
                            var payThread = Thread(payRunnable)
                            payThread.start()
                        }
                        else ->{}
                    }
                },Response.ErrorListener {
                    Log.e("LOGIN-ERROR", it.message, it)
                    //无网络或超时时没有响应内容
                    val htmlBodyBytes = it.networkResponse?.data
                    if (htmlBodyBytes != null) {
                        // Kotlin's String(ByteArray) decodes the body as UTF-8.
                        Log.e("LOGIN-ERROR", String(htmlBodyBytes), it)
                    }

                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            //点击身份证认证
            R.id.ll_idcard ->{
                // Request code 401 is matched in onActivityResult, which marks the ID row verified
                // when the result is RESULT_OK.
                var intent = Intent(this,SFZRenzhengActivity::class.java)
                startActivityForResult(intent,401)
            }
            //点击企业认证
            R.id.ll_qiyerenzheng ->{
                //请求接口判断是否显示审核失败或审核中
                var params = HashMap<String,String>()
                var sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                var token = sp.getString(Constant.SP_USER_TOKLEN,"")
                var jiami_token = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
                params.put("token",jiami_token)
                // With code 1: if is_submit is 1, status 0 opens QiyeRenzhengActivity and status 2
                // opens SFZFailActivity with the cause; other status values do nothing. If
                // is_submit is anything else, QiyeTijiaoActivity opens. For example, is_submit=1
                // and status=2 shows the failure screen with list.cause.
                var request = GsonRequest(Request.Method.POST,HttpAddress.ADDRESS+HttpAddress.METHOD_AUTHENTICATION_COMPANY_INFO,CompanyAuthResult::class.java,null,Response.Listener {
                    if(it.code==1){
                        if(it.is_submit==1){
                            if(it.list.status==0){
                                var intent = Intent(this,QiyeRenzhengActivity::class.java)
                                startActivity(intent)
                            }else if(it.list.status==2){
                                var intent = Intent(this,SFZFailActivity::class.java)
                                intent.putExtra("cause",it.list.cause)
                                startActivity(intent)
                            }
                        }else{
                            var intent = Intent(this,QiyeTijiaoActivity::class.java)
                            startActivity(intent)
                        }
                    }else{
                        // A non-1 code shows the server's res text.
                        Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
                    }
                },Response.ErrorListener {
                    System.out.print("error "+it)
                    Toast.makeText(this,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            //点击下一步
            R.id.btn_next ->{
                // This is reachable only after the gate has enabled the button; the extras
                // new=true and type=2 are what TianXieActivity receives.
                var intent = Intent(this,TianXieActivity::class.java)
                intent.putExtra("new",true)
                intent.putExtra("type",2)
                startActivity(intent)
            }
            //点击银行卡验证
            R.id.ll_yinhangka ->{
                var intent = Intent(this,TixianActivity::class.java)
                // No branch in onActivityResult handles 403; the bank row refreshes when onResume
                // calls request() again.
                startActivityForResult(intent,403)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Clears any dialog left from the WeChat or Alipay flow before the status is fetched
        // again.
        if(dialog!=null&&dialog!!.isShowing){
            dialog!!.dismiss()
        }
        // Also runs on the first resume after onCreate, so the screen is filled on entry and
        // refreshed after every child activity returns.
        request()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //申份证认证成功
        if(requestCode == 401 && resultCode== Activity.RESULT_OK ){
            findViewById<LinearLayout>(R.id.ll_idcard).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).setText("已认证")
            findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).setTextColor(Color.parseColor("#aaaaaa"))
            //设置认证状态
            sfz = 1
            // This test appears three times in this class; all three copies must stay identical.
            if(sfz==1&&qiye==1&&other>=1){
                findViewById<Button>(R.id.btn_next).setEnabled(true)
                findViewById<Button>(R.id.btn_next).setBackgroundColor(Color.parseColor("#0AAFBC"))
            }
        }else if(requestCode == 402 && resultCode== Activity.RESULT_OK){
            //企业认证成功
            findViewById<LinearLayout>(R.id.ll_qiyerenzheng).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_qiyerenzheng).setText("已认证")
            findViewById<TextView>(R.id.tv_qiyerenzheng).setTextColor(Color.parseColor("#aaaaaa"))
            //设置企业认证状态
            qiye = 1
            if(sfz==1&&qiye==1&&other>=1){
                findViewById<Button>(R.id.btn_next).setEnabled(true)
                findViewById<Button>(R.id.btn_next).setBackgroundColor(Color.parseColor("#0AAFBC"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shenqing_shangjia)
        // Created before initView; onResume follows onCreate, so request() always finds the queue.
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        mQueue?.stop()
        super.onDestroy()
    }
    /**
     * 绑定组件
     */
    private fun initView(){

        tool = findViewById(R.id.tool_shenqing)
        tool!!.set(R.mipmap.back,0,"申请入驻")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        // The button stays disabled until request() or onActivityResult finds the gate met. Row
        // listeners are not set here; request() attaches them only to unverified rows.
        findViewById<Button>(R.id.btn_next).setEnabled(false)
        progress = findViewById(R.id.proview_renzheng)


    }
    /**
     * 网络请求
     */
    @SuppressLint("WrongViewCast")
    private fun request(){
        var params = HashMap<String,String>()
        var sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN,"")
        var jiami_token = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        params.put("token",jiami_token)
        var request = GsonRequest(Request.Method.POST,HttpAddress.ADDRESS+HttpAddress.METHOD_MY_ATHENTICATION,MyRenzhengResult::class.java,null,Response.Listener {
            if(it.code==1){
                // Server values overwrite any flags set earlier in onActivityResult.
                this.sfz = it.list.id_card_at
                this.qiye = it.list.company_at
                this.other = it.list.ali_at+it.list.wx_at+it.list.bank_at
                // my_grade drives both the progress view and the score text below.
                progress!!.init(it!!.list.my_grade)
                // The next step needs the ID card, the enterprise verification and at least one
                // of Alipay, WeChat or bank card.
                if(sfz==1&&qiye==1&&other>=1){
                    findViewById<Button>(R.id.btn_next).setEnabled(true)
                    findViewById<Button>(R.id.btn_next).setBackgroundColor(Color.parseColor("#0AAFBC"))
                }
                LogUtils.print("sfz:"+sfz+"    other:"+other+"   grade:"+it!!.list.my_grade)
                // Glide refuses to start a load for a destroyed activity, and this callback can
                // arrive after onDestroy.
                if(!isDestroyed) {
                    Glide.with(this).load(it!!.list.head).bitmapTransform(CropCircleTransformation(this)).into(findViewById<ImageView>(R.id.img_1))
                }
                findViewById<TextView>(R.id.tv_renzheng).setText("您认证的信用分为"+it.list.my_grade)

                //判断身份证是否认证
                if(it.list.id_card_at==1){
                    findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).setText("已认证")
                    findViewById<TextView>(R.id.tv_shenfenzhengrenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_2).setVisibility(View.INVISIBLE)
                }else{
                    findViewById<LinearLayout>(R.id.ll_idcard).setOnClickListener(this)
                }
                //判断微信是否认证
                if(it.list.wx_at==1){
                    findViewById<TextView>(R.id.tv_weixinrenzheng).setText("已认证")
                    findViewById<TextView>(R.id.tv_weixinrenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_4).setVisibility(View.INVISIBLE)
                }else{
                    findViewById<LinearLayout>(R.id.ll_weixin).setOnClickListener(this)
                }
                //判断企业是否认证
                if(it.list.company_at==1){
                    findViewById<TextView>(R.id.tv_qiyerenzheng).setText("已认证")
                    findViewById<TextView>(R.id.tv_qiyerenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_3).setVisibility(View.INVISIBLE)
                }else{
                    findViewById<LinearLayout>(R.id.ll_qiyerenzheng).setOnClickListener(this)
                }
                //判断支付宝是否认证
                if(it.list.ali_at==1){
                    findViewById<TextView>(R.id.tv_zhifubaorenzheng).setText("已认证")
                    findViewById<TextView>(R.id.tv_zhifubaorenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_5).setVisibility(View.INVISIBLE)
                }else{
                    findViewById<LinearLayout>(R.id.ll_zhifubao).setOnClickListener(this)
                }
                //判断银行卡是否验证
                if(it.list.bank_at==1){
                    findViewById<TextView>(R.id.tv_yinhangkarenzheng).setText("已认证")
                    findViewById<TextView>(R.id.tv_yinhangkarenzheng).setTextColor(Color.parseColor("#aaaaaa"))
                    findViewById<ImageView>(R.id.img_7).setVisibility(View.INVISIBLE)
                }else{
                    findViewById<LinearLayout>(R.id.ll_yinhangka).setOnClickListener(this)
                }
            }else{
                Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
            }

        },Response.ErrorListener {
            // Covers network failures; the user sees the check-network string.
            System.out.print("error "+it)
            Toast.makeText(this,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }
}
