/*
 * Collects a real name and ID card number and sends them in a POST to the ID-card authentication
 * address. Both values and the stored user token are AES-encrypted first. A response code of 1
 * opens SFZSuccessActivity for a result. One TextWatcher, shared by both fields, keeps the commit
 * button disabled until both fields hold text. When the success screen returns RESULT_OK, this
 * screen passes RESULT_OK to its own caller and closes, so the two screens finish together.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import kotlinx.android.synthetic.main.activity_sfzrenzheng.*

class SFZRenzhengActivity : Base2Activity(), View.OnClickListener {
    // Created in onCreate, before any click can fire; onClick relies on it being initialised.
    private lateinit var mQueue: RequestQueue
    private lateinit var tool: MyToolBar
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tv_commit -> {
                val params = HashMap<String, String>()
                // The token, card number and name are each encrypted with the same key and IV
                // before going into the form parameters.
                val token = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN, "")
                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                val jiami_card_no = AesUtils.encrypt(edt_id.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                val jiami_real_name = AesUtils.encrypt(edt_name.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                params.put("token", jiami_token)
                params.put("card_no", jiami_card_no)
                params.put("real_name", jiami_real_name)
                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ATHENTICATION_IDCARD, HttpResult::class.java, null, Response.Listener<HttpResult> {
                    // A code of 1 is the only success case; any other code shows the server's res
                    // message and leaves the user on this form.
                    if (it.code == 1) {
                        val intent = Intent(this, SFZSuccessActivity::class.java)
                        // Request code 401 must match the check in onActivityResult, or the
                        // success result is ignored.
                        startActivityForResult(intent, 401)
                    } else {
                        Toast.makeText(this, it.res, Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener {
                    // Every Volley failure, whether no connection, timeout or a server error,
                    // shows the same network-check message.
                    Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()

                })
                request.setParams(params)
                mQueue.add(request)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the 401 request finishes this screen; backing out of the success
        // screen returns RESULT_CANCELED and leaves the form open.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sfzrenzheng)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        // Stops the dispatcher threads that Volley.newRequestQueue started for this activity.
        mQueue.stop()
        super.onDestroy()
    }

    private fun initView() {
        tool = findViewById(R.id.tool)
        tool.set(R.mipmap.back, 0, "身份证认证")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        tv_commit.setOnClickListener(this)
        // Enables the commit button only while both fields have text
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs for edits in either field, since both share this watcher, so it checks both
            // fields each time rather than the changed text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edt_name.length() > 0 && edt_id.length() > 0) {
                    tv_commit.isEnabled = true
                    tv_commit.setBackgroundColor(Color.parseColor("#0aafbc"))
                } else {
                    tv_commit.isEnabled = false
                    tv_commit.setBackgroundColor(Color.parseColor("#eaeaea"))
                }
            }
        }
        edt_id.addTextChangedListener(watcher)
        edt_name.addTextChangedListener(watcher)
    }
}
