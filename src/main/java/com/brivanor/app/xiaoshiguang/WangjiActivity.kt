/*
 * Verifies a code sent to the account's phone before the payment password is set. On create it
 * fetches the phone number with the stored token. Tapping tv_verify asks the server to send a code
 * to that number and starts a 60-second countdown. Typing six characters enables the next button,
 * which posts the token and code and, on success, opens ShezhiZhifuActivity with the returned
 * pass_key. Requests share the one mQueue, and `phone` must be filled by the first response before
 * a code can go to a real number.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.PayPassCodeResult
import com.brivanor.app.xiaoshiguang.htttp.result.SendCodeResult
import com.brivanor.app.xiaoshiguang.htttp.result.UserPhoneResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class WangjiActivity:Base2Activity(), View.OnClickListener {

    //忘记密码 设置支付密码

    private var tool:MyToolBar?=null
    private var edt_verify:EditText?=null
    /**
     * Created in onCreate before any request is made and stopped in onDestroy; every `mQueue!!`
     * relies on onCreate having run first.
     */
    var mQueue: RequestQueue?=null
    /**
     * Stays empty until the user-phone response succeeds; the send-code click encrypts whatever
     * value it holds at that moment.
     */
    var phone=""
    var tv_verify:TextView?=null
    /**
     * Replaced on each tap of tv_verify and started only after a successful send response;
     * onDestroy cancels the latest one.
     */
    var timeCount:TimeCount?=null

    /**
     * Request code 401 matches the launch in onClick; when that screen returns OK, this one also
     * reports OK and finishes, passing the success back to its own caller. Any other code or
     * result leaves the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                401 ->{
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wangji)
        // The queue must exist before request() adds to it.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()

    }

    override fun onDestroy() {
        // Cancelling keeps onTick and onFinish from touching views after destroy, and stopping the
        // queue halts its request dispatching.
        timeCount?.cancel()
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Fetches the account's phone number, sending the stored token AES-encrypted with the constant
     * key and IV as the POST param "token".
     */
    private fun request(){
        val params = HashMap<String, String>()
        val sp=getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
        // A missing token falls back to an empty string, which is still encrypted and sent.
        val token=sp.getString(Constant.SP_USER_TOKLEN,"")
        val jiami_token=AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        params.put("token",jiami_token)
        val request=GsonRequest(Request.Method.POST,
                HttpAddress.ADDRESS+HttpAddress.METHOD_USER_PHONE,
                UserPhoneResult::class.java,null,
                Response.Listener { it ->
                    if(it.code==1){
                        phone=it.phone
                        val tv_phone=findViewById<TextView>(R.id.tv_phone)
                        // Keeps characters 0..2 and 7..10 around four stars, so "12345678901"
                        // shows as "123****8901".
                        tv_phone.setText(it.phone.substring(0,3)+"****"+it.phone.substring(7,11))
                    } else {
                        // Any code other than 1 shows the server's message.
                        Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener {
            print("error $it")
            Toast.makeText(this,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }

    override fun onClick(v: View?) {
        // Only the back button and btn_next are wired to this listener in initView.
        when(v!!.id){
            R.id.tool_ibtn_left->{finish()}
            R.id.btn_next->{
                val params = HashMap<String, String>()
                val sp=getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
                val token=sp.getString(Constant.SP_USER_TOKLEN,"")
                val jiami_token=AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
                // Read at click time; the button is enabled only when the field holds six
                // characters.
                val jiami_code=AesUtils.encrypt(edt_verify!!.text.toString(),Constant.AES_KEY,Constant.AES_IV)
                params.put("token",jiami_token)
                params.put("code",jiami_code)
                val request=GsonRequest(Request.Method.POST,
                        HttpAddress.ADDRESS+HttpAddress.METHOD_CHECK_PAY_PASS_CODE,
                        PayPassCodeResult::class.java,null,
                        Response.Listener { it ->
                            if (it.code==1){
                                val intent= Intent(this,ShezhiZhifuActivity::class.java)
                                // Hands the server's pass_key to the next screen, launched under
                                // 401 so onActivityResult can react.
                                intent.putExtra("pass_key",it.pass_key)
                                startActivityForResult(intent,401)
                            } else {
                                Toast.makeText(this,it.res, Toast.LENGTH_SHORT).show()
                            }
                        }, Response.ErrorListener {
                    print("error $it")
                    Toast.makeText(this,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
        }
    }

    private fun initView(){
        tool= findViewById(R.id.tool_wangji)
        // The boolean extra "set" picks the toolbar title; an absent extra counts as false.
        if(this.intent.getBooleanExtra("set",false)){
            tool!!.set(R.mipmap.back,0,"忘记密码")
        } else {
            tool!!.set(R.mipmap.back,0,"设置密码")
        }
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_next).setOnClickListener(this)
        edt_verify=findViewById(R.id.edt_verify)
        edt_verify!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Exactly six characters enables btn_next and switches it to the clickable
                // background.
                if (edt_verify!!.text.toString().length == 6) {
                    findViewById<TextView>(R.id.btn_next)!!.isEnabled = true
                    findViewById<TextView>(R.id.btn_next)!!.setBackgroundResource(R.drawable.shape_btn_clickable)
                } else if(edt_verify!!.text.toString().length>6){
                    //辅助EditText控制光标
                    edt_verify!!.setText(editable.subSequence(0,6))
                    // setText fires afterTextChanged again with length 6, which enables the
                    // button; the cursor is moved to the end because setText resets it.
                    edt_verify!!.setSelection(6)
                } else {
                    // Fewer than six characters disables the button again.
                    findViewById<TextView>(R.id.btn_next)!!.isEnabled = false
                    findViewById<TextView>(R.id.btn_next)!!.setBackgroundResource(R.drawable.shape_btn_unclickable)
                }
            }
        })
        tv_verify=findViewById(R.id.tv_verify)
        tv_verify!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Runs for 60000 ms with ticks every 1000 ms, about 60 updates; it is not started
                // here.
                timeCount=TimeCount(60000,1000)
                val params = HashMap<String, String>()
                // Encrypts the phone loaded by request(); a tap before that response arrives sends
                // an empty value.
                val jiami_type=AesUtils.encrypt(phone,Constant.AES_KEY,Constant.AES_IV)
                params.put("phone",jiami_type)
                val request=GsonRequest(Request.Method.POST,
                        HttpAddress.ADDRESS+HttpAddress.METHOD_SEND_EDIT_CODE,
                        SendCodeResult::class.java,null,
                        Response.Listener { it ->
                            if (it.code==1){
                                // Blocks repeat sends during the countdown; onFinish re-enables
                                // it.
                                tv_verify!!.isEnabled=false
                                timeCount!!.start()
                            } else {
                                Toast.makeText(this@WangjiActivity,it.res, Toast.LENGTH_SHORT).show()
                            }
                        }, Response.ErrorListener {
                    print("error $it")
                    Toast.makeText(this@WangjiActivity,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
        })
    }

    /**
     * Declared inner so the callbacks can reach tv_verify on the activity.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Sets the retry label and makes tv_verify clickable and enabled again.
         */
        override fun onFinish() {//计时完毕时触发
            tv_verify!!.setText("重新获取")
            tv_verify!!.isClickable=true
            tv_verify!!.isEnabled=true
        }

        /**
         * Integer division gives whole seconds left, so 45300 ms shows "45秒"; all three remainder
         * branches set the same text.
         */
        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            when {
                (millisUntilFinished / 1000 % 3).toInt() == 0 -> {
                    tv_verify!!.text = (millisUntilFinished / 1000).toString() + "秒"
                }
                (millisUntilFinished / 1000 % 3).toInt() == 1 -> {
                    tv_verify!!.text = (millisUntilFinished / 1000).toString() + "秒"
                }
                (millisUntilFinished / 1000 % 3).toInt() == 2 -> {
                    tv_verify!!.text = (millisUntilFinished / 1000).toString() + "秒"
                }
            }
        }

    }
}
