/*
 * Drives a phone-verification screen: the user enters a phone number, asks the server for a code,
 * types the code in, and moves on to ShezhiMimaActivity once the server accepts it. All clicks
 * reach onClick, which tells views apart by the integer tags set in initView (501 request code,
 * 502 next, 701 back). Both requests encrypt their fields with AesUtils before Volley POSTs them
 * through the one queue made in onCreate. Replies are parsed as SendCodeResult, where code 1 means
 * success. A successful code request disables the code button and starts a 60-second TimeCount
 * that re-enables it at the end.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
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
import com.brivanor.app.xiaoshiguang.htttp.result.SendCodeResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager

class WanjiActivity : Base2Activity(), View.OnClickListener {

    // 定义手机号输入框
    private var edt_phone: EditText? = null

    // 定义验证码输入框
    private var edt_verify: EditText? = null

    // 定义获取验证码按钮
    private var btn_verify: TextView? = null

    // 定义下一步按钮
    private var btn_next: Button? = null
    // 定义计时器
    private var timeCount: TimeCount? = null

    // 定义网络请求对象
    private var mQueue: com.android.volley.RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wanji)
        // One queue serves both requests for this activity's lifetime; onDestroy stops it.
        mQueue = Volley.newRequestQueue(this)
        initView()
        // Paired with removeActivity in onDestroy, so the manager holds this activity only while
        // it is alive.
        NiuActivity2Manager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        // Cancelling the timer here keeps onTick and onFinish from touching btn_verify after the
        // screen is destroyed.
        timeCount?.cancel()
        mQueue?.stop()
        NiuActivity2Manager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    private fun initView() {
        edt_phone = findViewById(R.id.edt_register_phone) as EditText
        edt_verify = findViewById(R.id.edt_register_yanzhengma) as EditText
        edt_verify!!.imeOptions = EditorInfo.IME_ACTION_DONE

        btn_verify = findViewById(R.id.button2)
        // Tags must match the cases in onClick, where `view.tag as Int` throws for a view without
        // an integer tag, so any view given this listener needs one.
        btn_verify!!.tag = 501
        btn_verify!!.setOnClickListener(this)

        btn_next = findViewById(R.id.btn_register_next) as Button
        btn_next!!.tag = 502
        btn_next!!.setOnClickListener(this)
        // Starts disabled; only the watcher below turns it on.
        btn_next!!.isEnabled = false
        edt_verify!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Needs at least 7 phone characters and a non-empty code, e.g. an 11-digit number
                // plus "1234" enables the button. The watcher sits on the code field only, so the
                // check reruns only when the code text changes.
                if (edt_phone!!.text.toString().length > 6 && edt_verify!!.text.toString().length > 0) {
                    btn_next!!.isEnabled = true
                    btn_next!!.setBackgroundResource(R.drawable.shape_btn_clickable)
                } else {
                    btn_next!!.isEnabled = false
                    btn_next!!.setBackgroundResource(R.drawable.shape_btn_unclickable)
                }
            }
        })
        (findViewById(R.id.back_register) as ImageButton).setOnClickListener(this)
        (findViewById(R.id.back_register) as ImageButton).tag = 701
    }

    fun registerFinish(view: View) {
        finish()
    }

    override fun onClick(view: View) {
        when (view.tag as Int) {
        //点击获取验证码
            501 -> {
                // A new timer is built on every tap, replacing the field, but it starts only after
                // the server answers with code 1.
                timeCount = TimeCount(60000, 1000)
                val params = HashMap<String, String>()
                val jiami_type: String
                /**使用AES加密算法对参数加密**/
                jiami_type = AesUtils.encrypt(edt_phone!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                params.put("phone", jiami_type)
                val request: GsonRequest<SendCodeResult> = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SEND_EDIT_CODE,
                        SendCodeResult::class.java, null,
                        Response.Listener<SendCodeResult> { o ->
                            if (o.code == 1) {
                                // While disabled, the button ignores further taps until
                                // TimeCount.onFinish enables it again.
                                btn_verify!!.setEnabled(false);
                                timeCount!!.start();
                            } else {
                                Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show();
                            }
                        }, Response.ErrorListener { volleyError ->
                    System.out.print("error " + volleyError)
                    Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                // Params must be attached before the request is queued.
                request.params = params
                mQueue!!.add(request)
            }
        //下一步
            502 -> {
                val params1 = HashMap<String, String>()
                val jiami_phone: String
                val jiami_code: String
                /**使用AES加密算法对参数加密**/
                jiami_phone = AesUtils.encrypt(edt_phone!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                jiami_code = AesUtils.encrypt(edt_verify!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                params1.put("phone", jiami_phone)
                params1.put("code", jiami_code)
                val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_EDIT_PASS_CHECK_CODE,
                        SendCodeResult::class.java, null,
                        Response.Listener<SendCodeResult> { o ->
                            if (o.code == 1) {
                                val intent5 = Intent(this@WanjiActivity, ShezhiMimaActivity::class.java)
                                // The next screen receives the phone and code as typed, not the
                                // encrypted forms sent to the server.
                                intent5.putExtra("code", edt_verify!!.text.toString())
                                intent5.putExtra("phone", edt_phone!!.text.toString())
                                intent5.putExtra("register", false)
                                startActivity(intent5)
                            } else {
                                Toast.makeText(this@WanjiActivity, o.res, Toast.LENGTH_SHORT).show()
                            }
                        }, Response.ErrorListener { volleyError ->
                    System.out.print("error " + volleyError);
                    Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                request1.params = params1
                mQueue!!.add(request1)
            }
        //返回
            701 -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * 60000 ms with 1000 ms steps gives about one tick per second for a minute. CountDownTimer
     * calls back on the thread that created it, here the main thread, so the button can be changed
     * directly.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // Restores the button so a new code can be requested.
            btn_verify!!.text = "重新获取"
            btn_verify!!.isClickable = true
            btn_verify!!.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows the whole seconds left, e.g. 42700 ms → 42700 / 1000 = 42 → "42秒". All three
            // branches set the same text.
            if (millisUntilFinished / 1000 % 3 == 0L) {
                btn_verify!!.text = "${millisUntilFinished / 1000}秒"
            } else if (millisUntilFinished / 1000 % 3 == 1L) {
                btn_verify!!.text = "${millisUntilFinished / 1000}秒"
            } else if (millisUntilFinished / 1000 % 3 == 2L) {
                btn_verify!!.text = "${millisUntilFinished / 1000}秒"
            }
        }
    }
}
