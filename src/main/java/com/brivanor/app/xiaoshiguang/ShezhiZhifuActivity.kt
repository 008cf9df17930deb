/*
 * Lets a logged-in user set a payment password by typing it twice on a PasswordView2 keypad and
 * then posting it. The first confirm tap sets first to false, clears the view, stores strPassword
 * in firstStr and retitles the toolbar. The second tap compares the current entry with firstStr:
 * if they match it sends the saved token, the new password and the intent's pass_key, all
 * AES-encrypted; if not, it returns to the first step. The confirm button is enabled only by the
 * view's inputFinish callback and is disabled again on backspace and after the first confirm. On a
 * success code the activity returns RESULT_OK to its caller and finishes.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.OnPasswordInputFinish
import com.brivanor.app.xiaoshiguang.view.PasswordView2

import java.util.HashMap

class ShezhiZhifuActivity : Base2Activity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shezhi_zhifu)

        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    /**
     * Created in onCreate before initView; onClick dereferences it with !! when sending the
     * request.
     */
    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    /**
     * first is true while the first entry is expected and false while waiting for the repeat;
     * firstStr is reset to "" on a mismatch.
     */
    private var first = true
    private var firstStr = ""
    private fun initView() {


        tool = findViewById(R.id.tool_shezhi)
        tool!!.set(R.mipmap.back,0, "输入密码")
        // The toolbar's left image button shares this listener and onClick closes the screen for
        // it.
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left)
                .setOnClickListener(this)

        findViewById<PasswordView2>(R.id.pwd_view2).setOnFinishInput(object :OnPasswordInputFinish{
            override fun forgetPwd() {

            }

            // The only place confirm is enabled, so a tap counts only after the view reports that
            // input is finished.
            override fun inputFinish() {
                findViewById<PasswordView2>(R.id.pwd_view2).findViewById<Button>(R.id.tv_confirm).isEnabled = true
                findViewById<PasswordView2>(R.id.pwd_view2).findViewById<Button>(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#0AAFBC") )
            }

            override fun outfo() {

            }
        })

        // Back and confirm buttons share this activity as their listener and are told apart by
        // view id in onClick.
        findViewById<PasswordView2>(R.id.pwd_view2).findViewById<Button>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<PasswordView2>(R.id.pwd_view2).setOnBackWord(object : PasswordView2.OnBackWord {
            // Any backspace disables confirm until inputFinish fires again for a full entry.
            override fun onBack() {
                //只要退格一次后就変灰色
                findViewById<PasswordView2>(R.id.pwd_view2).findViewById<Button>(R.id.tv_confirm).isEnabled = false
                findViewById<PasswordView2>(R.id.pwd_view2).findViewById<Button>(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#eaeaea") )

            }
        })

    }


    override fun onClick(p0: View?) {

        when (p0!!.id) {


            R.id.tool_ibtn_left -> {
                finish()
            }

            R.id.tv_confirm -> {
                if (first) {
                    first = false
                    findViewById<PasswordView2>(R.id.pwd_view2).clear()
                    // Greyed out again so that the repeat entry must also be finished before
                    // confirm works.
                    findViewById<PasswordView2>(R.id.pwd_view2).findViewById<Button>(R.id.tv_confirm).isEnabled = false
                    findViewById<PasswordView2>(R.id.pwd_view2).findViewById<Button>(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#eaeaea") )
                    firstStr = findViewById<PasswordView2>(R.id.pwd_view2).strPassword

                    tool!!.setTitle("再次输入密码")


                } else {

                    // For example, a first entry of 123456 and a repeat of 123457 lead to the else
                    // branch, which resets the title, first and firstStr.
                    if (firstStr == findViewById<PasswordView2>(R.id.pwd_view2).strPassword) {


                        val params = HashMap<String, String>()
                        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

                        // Reads the token that ShezhiMimaActivity stores under
                        // Constant.SP_USER_TOKLEN after a successful register or reset.
                        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

                        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        val jiami_pass = AesUtils.encrypt(firstStr, Constant.AES_KEY, Constant.AES_IV)
                        // pass_key comes from the caller's intent and is sent encrypted like the
                        // other fields.
                        val jiami_pass_key = AesUtils.encrypt(intent.getStringExtra("pass_key"), Constant.AES_KEY, Constant.AES_IV)
                        params["token"] = jiami_token
                        params["newpass"] = jiami_pass
                        params["pass_key"] = jiami_pass_key




                        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SET_PAY_PASS, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                            //请求成功时的回调
                            override fun onResponse(s: HttpResult) {

                                // Code 1 yields RESULT_OK, so the caller can tell from its result
                                // that the password was set; otherwise the server's res text is
                                // shown.
                                if (s.code == 1) {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }else{
                                    Toast.makeText(this@ShezhiZhifuActivity,s.res,Toast.LENGTH_SHORT).show()
                                }
                            }
                        }, object : Response.ErrorListener {
                            //请求失败时的回调
                            override fun onErrorResponse(p0: VolleyError?) {
                                val s = "error $p0"
                                System.out.print(s)
                                // Only a generic network toast; the activity stays on the repeat
                                // step, so confirm can be tapped again.
                                Toast.makeText(this@ShezhiZhifuActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            }
                        })

                        request.setParams(params)

                        mQueue!!.add(request)


                    } else {
                        // Mismatch returns to the first-entry state so the user types the password
                        // twice again.
                        tool!!.setTitle("输入密码")

                        first = true
                        firstStr =""
                    }

                }

            }


        }


    }


}
