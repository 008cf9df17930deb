/*
 * Runs a phone-number registration step in which the user asks for a verification code, enters it,
 * and goes on to ShezhiMimaActivity once the server accepts it. Clicks are routed in onClick by
 * each view's integer tag: 501 sends a code, 502 checks the code, and 901 opens XieyiActivity.
 * Both requests AES-encrypt their fields with Constant.AES_KEY and Constant.AES_IV and go through
 * the Volley queue, which lives from onCreate to onDestroy. A successful send starts a 60-second
 * TimeCount that keeps the code button disabled until onFinish. One TextWatcher decides whether
 * the next button is enabled.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.SendCodeResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager

import java.util.HashMap

class RegisterActivity : Base2Activity(), View.OnClickListener {
    private var edt_phone: EditText? = null
    private var edt_verify: EditText? = null
    private var btn_verify: TextView? = null
    /**
     * Replaced on every code request but started only after the server replies with success. It is
     * cancelled in onDestroy.
     */
    private var timeCount: TimeCount? = null
    private var btn_next: Button? = null
    private var tv_bottom: TextView? = null
    /**
     * Created in onCreate before any listener is attached, so the non-null assertions in onClick
     * hold. It is stopped in onDestroy, and pending replies are then not delivered.
     */
    private var mQueue: RequestQueue? = null

    /**
     * Checked by default in initView. The next step refuses to proceed while it is unchecked.
     */
    private var cbox: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        mQueue = Volley.newRequestQueue(this)
        initView()
        // Paired with removeActivity in onDestroy, so the manager only holds activities that have
        // not yet been destroyed.
        NiuActivity2Manager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        // Cancelling before super stops further ticks from writing to the button of a finished
        // screen.
        timeCount?.cancel()
        mQueue?.stop()
        NiuActivity2Manager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    private fun initView() {
        cbox = findViewById<View>(R.id.cbox) as CheckBox

        cbox!!.isChecked = true
        LogUtils.print("selected:" + cbox!!.isSelected)
        edt_phone = findViewById<View>(R.id.edt_register_phone) as EditText
        edt_verify = findViewById<View>(R.id.edt_register_yanzhengma) as EditText
        edt_verify!!.imeOptions = EditorInfo.IME_ACTION_DONE

        btn_verify = findViewById<View>(R.id.button2) as TextView
        // onClick casts view.tag to Int, so every view given this activity as its listener needs
        // an Int tag; a missing tag would make the cast throw.
        btn_verify!!.tag = 501
        btn_verify!!.setOnClickListener(this)
        btn_next = findViewById<View>(R.id.btn_register_next) as Button
        btn_next!!.tag = 502
        btn_next!!.setOnClickListener(this)
        // Starts disabled. Only the watcher below turns it on.
        btn_next!!.isEnabled = false
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Both fields share this watcher, so an edit in either one re-checks both. For
            // example, phone "1234567" (7 chars) with code "4" enables the button; phone "123456"
            // (6 chars) disables it whatever the code is.
            override fun afterTextChanged(editable: Editable) {
                if (edt_phone!!.text
                                .toString().length > 6 && edt_verify!!.text
                                .toString().length > 0) {
                    btn_next!!.isEnabled = true
                    btn_next!!.setBackgroundResource(R.drawable.shape_btn_clickable)
                } else {
                    btn_next!!.isEnabled = false
                    btn_next!!.setBackgroundResource(R.drawable.shape_btn_unclickable)
                }
            }
        }
        edt_verify!!.addTextChangedListener(watcher)
        edt_phone!!.addTextChangedListener(watcher)
        tv_bottom = findViewById<View>(R.id.tv_register_bottom) as TextView
        // The layout text must have at least five characters, because the first span ends at index
        // 5 and setSpan throws if that end is past the text length. The first five characters get
        // one colour and the rest get the other.
        val style1 = SpannableStringBuilder(tv_bottom!!.text
                .toString())
        style1.setSpan(ForegroundColorSpan(-0x83817a), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style1.setSpan(
                ForegroundColorSpan(-0xeb6101), 5, tv_bottom!!.text.toString()
                .length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_bottom!!.text = style1
        tv_bottom!!.tag = 901
        tv_bottom!!.setOnClickListener(this)
    }

    /**
     * 返回

     * @param view
     */
    fun registerFinish(view: View) {
        finish()
    }

    override fun onClick(view: View) {
        when (view.tag as Int) {
            501 -> {
                // 60000 ms total at 1000 ms intervals gives roughly one tick per second for a
                // minute. The timer is only created here and is not started yet.
                timeCount = TimeCount(60000, 1000)
                val params = HashMap<String, String>()
                // The server receives only the ciphertext of the phone number, under the key
                // "phone".
                val jiami_type = AesUtils
                        .encrypt(edt_phone!!.text.toString(), Constant.AES_KEY,
                                Constant.AES_IV)
                params.put("phone", jiami_type)
                val request = GsonRequest(Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_SEND_CODE,
                        SendCodeResult::class.java, null,
                        object : Response.Listener<SendCodeResult> {

                            override fun onResponse(response: SendCodeResult) {
                                // A code of 1 is the only success case. Any other code leaves the
                                // button usable and shows the server's res text.
                                if (response.code == 1) {
                                    btn_verify!!.isEnabled = false
                                    timeCount!!.start()
                                } else {
                                    Toast.makeText(this@RegisterActivity, response.res,
                                            Toast.LENGTH_SHORT).show()
                                }
                            }

                        }, object : Response.ErrorListener {

                    override fun onErrorResponse(error: VolleyError) {
                        System.out.print("error " + error)
                        // Any Volley failure, such as a timeout or an HTTP error, shows the same
                        // long toast.
                        Toast.makeText(this@RegisterActivity,
                                getString(R.string.qingjianchawangluo),
                                Toast.LENGTH_LONG).show()
                    }
                })
                // Params must be set before the request is queued, because the queue may dispatch
                // it at once.
                request.setParams(params)
                mQueue!!.add(request)
            }
            502 -> {
                LogUtils.print("selected:" + cbox!!.isSelected)
                // The checkbox is read at click time, so unticking it after the code was sent
                // still blocks this step.
                if (!cbox!!.isChecked) {
                    Toast.makeText(this, "请先同意注册协议",
                            Toast.LENGTH_SHORT).show()
                    return
                }
                val params2 = HashMap<String, String>()

                // Phone and code are encrypted separately and sent as two fields to the check-code
                // endpoint.
                val jiami_phone = AesUtils.encrypt(edt_phone!!.text.toString(),
                        Constant.AES_KEY, Constant.AES_IV)
                val jiami_code = AesUtils.encrypt(edt_verify!!.text.toString(),
                        Constant.AES_KEY, Constant.AES_IV)

                params2.put("phone", jiami_phone)
                params2.put("code", jiami_code)

                val request2 = GsonRequest(Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_CHECK_CODE,
                        SendCodeResult::class.java, null,
                        object : Response.Listener<SendCodeResult> {

                            override fun onResponse(response: SendCodeResult) {
                                if (response.code == 1) {
                                    // The next screen gets the plain-text phone and code, not the
                                    // encrypted ones, plus register=true. This activity is not
                                    // finished, so going back returns here.
                                    val intent5 = Intent(this@RegisterActivity,
                                            ShezhiMimaActivity::class.java)
                                    intent5.putExtra("code", edt_verify!!
                                            .text.toString())
                                    intent5.putExtra("phone", edt_phone!!.text
                                            .toString())
                                    intent5.putExtra("register", true)
                                    startActivity(intent5)
                                } else {
                                    Toast.makeText(this@RegisterActivity, response.res,
                                            Toast.LENGTH_SHORT).show()
                                }
                            }

                        }, object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        System.out.print("error " + error)
                        Toast.makeText(this@RegisterActivity,
                                getString(R.string.qingjianchawangluo),
                                Toast.LENGTH_LONG).show()
                    }
                })
                request2.setParams(params2)
                mQueue!!.add(request2)
            }
            901 -> {
                val xieyi = Intent(this, XieyiActivity::class.java)
                startActivity(xieyi)
            }
        }
    }

    /**
     * Inner so that its callbacks can reach btn_verify of the enclosing activity.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // Sets the button text to "重新获取" and turns the button back on, so the user can request
            // a fresh code.
            btn_verify!!.text = "重新获取"
            btn_verify!!.isClickable = true
            btn_verify!!.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows whole seconds left: 59400 ms gives "59秒". Every remainder of the seconds
            // divided by 3 produces the same text.
            if (millisUntilFinished / 1000 % 3 == 0L) {
                btn_verify!!.text = (millisUntilFinished / 1000).toString() + "秒"
            } else if (millisUntilFinished / 1000 % 3 == 1L) {
                btn_verify!!.text = (millisUntilFinished / 1000).toString() + "秒"
            } else if (millisUntilFinished / 1000 % 3 == 2L) {
                btn_verify!!.text = (millisUntilFinished / 1000).toString() + "秒"
            }
        }
    }

}
