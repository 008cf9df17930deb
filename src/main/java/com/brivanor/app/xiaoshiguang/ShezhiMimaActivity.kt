/*
 * Lets the user set an account password, either to register or to reset a forgotten password,
 * depending on the "register" intent extra, which counts as true when absent. onCreate builds a
 * Volley queue and the views, then registers the activity with NiuActivity2Manager, and onDestroy
 * reverses both. A text watcher enables the submit button only while the field has text. onClick
 * encrypts the phone and code from the intent and the typed password with AesUtils and posts them.
 * On a success code it stores the returned token and user id in SharedPreferences, calls
 * NiuActivity2Manager.exit() and then navigates according to the same flag.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.LoginResule
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager

import java.util.HashMap

class ShezhiMimaActivity : Base2Activity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shezhi_mima)

        // The queue is created before initView because the submit button posts into it, and
        // onClick dereferences it with !!.
        mQueue = Volley.newRequestQueue(this)
        // Reassigns the activity's own intent; initView and onClick later read the register, phone
        // and code extras from it.
        setIntent(intent)

        initView()

        // Pairs with removeActivity in onDestroy; the success callback calls exit() on this same
        // manager.
        NiuActivity2Manager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        NiuActivity2Manager.getInstance().removeActivity(this)
        // Stopping the queue ends its dispatchers, so no queued request is sent after the activity
        // is gone.
        mQueue?.stop()
        super.onDestroy()
    }

    private var edt_mima: EditText? = null
    private var btn_done: Button? = null


    private var mQueue: RequestQueue? = null

    /**
     * 初始化view
     */
    private fun initView() {

        edt_mima = findViewById(R.id.edt_shezhimima_mima)

        btn_done = findViewById(R.id.btn_shezhimima_next)

        // Disabled at start because the field is empty; tag 501 is the value onClick switches on.
        btn_done!!.isEnabled = false
        btn_done!!.setTag(501)
        btn_done!!.setOnClickListener(this)


        // Only the reset path changes the label; the register path keeps the layout's own text.
        if (intent.getBooleanExtra("register", true)) {

        } else {

            btn_done!!.setText("完成")

        }

        edt_mima!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {

                // Any non-empty text, even one character, enables the button; no length or content
                // rule is checked here.
                if (edt_mima!!.getText().toString().length > 0) {
                    btn_done!!.isEnabled = true
                    btn_done!!.setBackgroundResource(R.drawable.shape_btn_clickable)
                } else {
                    btn_done!!.isEnabled = false
                    btn_done!!.setBackgroundResource(R.drawable.shape_btn_unclickable)
                }

            }
        })

    }


    /**
     * Public with a single View parameter, the signature a layout click handler needs; it only
     * closes the screen.
     */
    fun shezhiFinish(v: View) {

        finish()

    }


    //点击事件
    override fun onClick(p0: View?) {

        //根据tag区分
        when (p0!!.tag as Int) {

            //设置密码
            501 -> {


                // Every value is encrypted with the shared key and IV from Constant before it goes
                // into the form parameters.
                val params = HashMap<String, String>()

                val jiami_phone = AesUtils.encrypt(intent.getStringExtra("phone"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_code = AesUtils.encrypt(intent.getStringExtra("code"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_pass = AesUtils.encrypt(edt_mima!!.getText().toString(), Constant.AES_KEY, Constant.AES_IV)
                // Encrypted on every click but added to params only on the register path below.
                val jiami_place_id = AesUtils.encrypt("1", Constant.AES_KEY, Constant.AES_IV)

                params["phone"] = jiami_phone
                params["code"] = jiami_code
                params["password"] = jiami_pass

                if (intent.getBooleanExtra("register", true)) {

                    params["place_id"] = jiami_place_id
                }


                // The same register flag picks the endpoint, register or edit-password, and both
                // responses are parsed into LoginResule.
                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + (if (intent.getBooleanExtra("register", true)) HttpAddress.METHOD_USER_REGISTER else HttpAddress.METHOD_USER_EDIT_PASSWORD), LoginResule::class.java, null, object : Response.Listener<LoginResule> {
                    //请求成功时的回调
                    override fun onResponse(s: LoginResule) {
                        // Code 1 means success; any other code shows the server's res text and
                        // leaves the user on this screen.
                        if (s.code == 1) {
                            val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                            val editor = sp.edit()
                            editor.putString(Constant.SP_USER_TOKLEN, s.token)
                            editor.putString(Constant.SP_USER_ID, s.user_id)
                            // commit() writes synchronously, so the token and id are saved before
                            // the next screen starts or the main screen is refreshed.
                            editor.commit()


                            //注册的话 跳转到完善信息
                            if (intent.getBooleanExtra("register", true)) {
                                // This local val shadows the activity's intent only inside this
                                // block; the flag check above read the activity's own intent.
                                val intent = Intent(this@ShezhiMimaActivity, WanshanActivity::class.java)
                                startActivity(intent)
                                NiuActivity2Manager.getInstance().exit()
                                finish()
                            }
                            //找回密码的话  回到主界面
                            else {
                                NiuActivity2Manager.getInstance().exit()
                                // Reset path: after exit(), the main activity held by
                                // NiuActivityManager is told to refresh through setMain().
                                NiuActivityManager.getInstance().getMain().setMain()
                                finish()

                            }


                        } else {
                            Toast.makeText(this@ShezhiMimaActivity, s.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, object : Response.ErrorListener {
                    //请求失败时的回调
                    override fun onErrorResponse(p0: VolleyError?) {
                        val s = "error $p0"
                        System.out.print(s)
                        // Failures only print and show a check-network toast; the button stays
                        // enabled, so the user can tap again.
                        Toast.makeText(this@ShezhiMimaActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
                // Form fields are attached through setParams, since the constructor receives null
                // in that argument position.
                request.setParams(params)

                mQueue!!.add(request)


            }

        }

    }

}
