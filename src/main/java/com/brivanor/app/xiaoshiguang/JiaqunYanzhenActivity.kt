/*
 * Lets the user apply to join a group, giving a reason typed into a text field. The group id
 * arrives in the launching intent's "id" extra. Tapping tv_send encrypts the stored token, that id
 * and the reason, then posts them to the join endpoint. The server's res message is shown as a
 * toast whatever code comes back, and a network failure shows the check-network string. The
 * toolbar's left button closes the screen.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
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
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class JiaqunYanzhenActivity : Base2Activity(), View.OnClickListener {

    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    private var editText: EditText? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            // Each tap builds and queues its own request, so repeated taps send repeated
            // applications.
            R.id.tv_send -> {
                var params = HashMap<String, String>()
                var sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                LogUtils.print("group_id:" + intent.getStringExtra("id"))
                var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                // All three fields use the same AES key and IV. The group id is read from the
                // intent again at send time rather than being stored in a field.
                var jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                var jiami_content = AesUtils.encrypt(editText!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)

                params.put("token", jiami_token)
                params.put("group_id", jiami_id)
                params.put("content", jiami_content)

                var request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_APPPLY_JOIN, HttpResult::class.java, null,
                        object : Response.Listener<HttpResult> {
                            override fun onResponse(o: HttpResult?) {
                                // Both branches show o.res, so success and refusal differ only in
                                // the text the server sends.
                                if (o!!.code == 1) {
                                    Toast.makeText(this@JiaqunYanzhenActivity, o.res, Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(this@JiaqunYanzhenActivity, o.res, Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        object : Response.ErrorListener {
                            override fun onErrorResponse(volleyError: VolleyError?) {
                                // This writes to standard output rather than Log, unlike the
                                // message list screen.
                                print("error " + volleyError)
                                Toast.makeText(this@JiaqunYanzhenActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            }
                        })
                request.setParams(params)
                mQueue!!.add(request)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jiaqun_yanzhen)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        // The queue is stopped here, but pending requests are not cancelled first.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        tool = findViewById(R.id.tool_qun)
        tool!!.set(R.mipmap.back, 0, "申请验证")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        // The reason field is read only when tv_send is tapped, so the text it holds at that
        // moment is what gets submitted.
        editText = findViewById(R.id.edt_reason)
        findViewById<TextView>(R.id.tv_send).setOnClickListener(this)

    }
}
