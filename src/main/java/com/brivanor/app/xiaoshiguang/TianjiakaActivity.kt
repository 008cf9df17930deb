/*
 * Lets the user withdraw an amount to a bank card. On create it builds a Volley queue, wires the
 * click handlers, shows the balance passed in by the launching intent, and fetches the user's card
 * list to prefill the first card. The card picker, started with request code 401, can replace that
 * card, and both paths write bank_id, which the withdrawal later reads. Tapping the withdraw
 * button reveals a password view. When input finishes, the token, card id, password, a fixed type
 * and the amount are AES-encrypted and posted; on success the activity returns RESULT_OK and
 * closes.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.MyBankListResult
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.OnPasswordInputFinish
import com.brivanor.app.xiaoshiguang.view.PasswordView
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

import java.util.HashMap

class TianjiakaActivity:Base2Activity(),View.OnClickListener {
    private var tool:MyToolBar? = null
    /**
     * Created in onCreate before request() runs, so both request() and the password callback
     * depend on onCreate having finished; it is stopped in onDestroy.
     */
    var mQueue:RequestQueue? = null
    /**
     * A new dialog is built on each finished password entry, and the response and error listeners
     * dismiss whichever instance was created last.
     */
    var dialog: ProgersssDialog? = null
    override fun onClick(v: View?) {
        // The listener is only registered on the three views in initView, so v is not expected to
        // be null here.
        when(v!!.id){
            R.id.tool_ibtn_left->{
                finish()
            }
            R.id.rl_xuanze->{
                val intent = Intent(this, MyBankListActivity::class.java)
                // The code 401 is matched in onActivityResult to read back the chosen card.
                startActivityForResult(intent,401)
            }
            R.id.tv_tixian->{
                var v = findViewById<PasswordView>(R.id.pwd_view)
                v.visibility = View.VISIBLE
                // The finish listener is set again on every tap of the withdraw button, so only
                // the callback from the latest tap is active.
                findViewById<PasswordView>(R.id.pwd_view).setOnFinishInput(object :OnPasswordInputFinish{
                    @SuppressLint("WrongViewCast")
                    override fun inputFinish() {
                        dialog = ProgersssDialog(this@TianjiakaActivity)
                        dialog!!.setMsg("正在提现...")
                        val params = HashMap<String, String>()

                        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        // A missing token key yields an empty string, which is still encrypted and
                        // sent.
                        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                        //加密token
                        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        //加密银行卡id
                        val jiami_bank_id = AesUtils.encrypt(bank_id, Constant.AES_KEY, Constant.AES_IV)
                        //加密密码
                        val v = findViewById<PasswordView>(R.id.pwd_view)
                        val jiami_pass = AesUtils.encrypt(v.strPassword, Constant.AES_KEY, Constant.AES_IV)
                        //加密当前类型
                        val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
                        //加密金额
                        val edt = findViewById<EditText>(R.id.edt_money)
                        // The amount is sent as the raw text of the field with no parsing here, so
                        // "100.5" is encrypted exactly as typed.
                        val jiami_moeny = AesUtils.encrypt(edt.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                        params["token"] = jiami_token
                        params["pass"] = jiami_pass
                        params["bank_id"] = jiami_bank_id
                        params["money"] = jiami_moeny
                        params["type"] = jiami_type
                        val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.METHOD_TIXIAN, HttpResult::class.java, null, object : Response.Listener<HttpResult> {
                            override fun onResponse(o: HttpResult) {
                                dialog!!.dismiss()
                                // A code of 1 counts as success; the server's res message is shown
                                // in both branches.
                                if (o.code == 1) {
                                    Toast.makeText(this@TianjiakaActivity, o.res, Toast.LENGTH_SHORT).show()
                                    // This lets the screen that started this one see that the
                                    // withdrawal went through.
                                    setResult(RESULT_OK)
                                    finish()
                                } else {
                                    Toast.makeText(this@TianjiakaActivity, o.res, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }, object : Response.ErrorListener {
                            override fun onErrorResponse(volleyError: VolleyError) {
                                Toast.makeText(this@TianjiakaActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                dialog!!.dismiss()
                            }
                        })
                        // Params are attached before the request is queued, because Volley may
                        // dispatch it on a worker thread as soon as it is added.
                        request.setParams(params)
                        mQueue!!.add(request)
                    }

                    // Closing the password view just hides it again without sending anything.
                    override fun outfo() {
                        var v = findViewById<PasswordView>(R.id.pwd_view)
                        v.visibility = View.GONE
                    }

                    override fun forgetPwd() {
                        //忘记密码
                        val intent = Intent(this@TianjiakaActivity,WangjiActivity::class.java)
                        startActivity(intent)
                    }

                })
            }
        }
    }
    /**
     * Filled either from the first card in the list response or from the picker result, so
     * whichever arrives last wins; it stays empty if neither sets it.
     */
    var bank_id = ""
    @SuppressLint("WrongViewCast")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a confirmed pick from request 401 changes the card, so a cancelled picker leaves
        // the current selection in place.
        if(resultCode == RESULT_OK && requestCode == 401){
            findViewById<TextView>(R.id.tv_name).setText(data!!.getStringExtra("name"))
            findViewById<TextView>(R.id.tv_ka_type).setText(data.getStringExtra("type"))
            findViewById<TextView>(R.id.tv_xuanze).visibility = View.GONE
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_ka_type).visibility = View.VISIBLE
            // The id extra is required here; if the picker leaves it out, this line throws.
            bank_id = data.getStringExtra("id")!!
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    @SuppressLint("WrongViewCast")
    private fun request(){
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        //加密token
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token

        val request = GsonRequest<MyBankListResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_BANK_LIST, MyBankListResult::class.java, null, object : Response.Listener<MyBankListResult> {
            override fun onResponse(o: MyBankListResult) {
                if (o.code == 1) {
                    // An empty list hides the name and type and shows the choose prompt; otherwise
                    // the first card is prefilled.
                    when(o.list.size){
                        0->{
                            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_ka_type).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_xuanze).visibility = View.VISIBLE
                        }
                        else->{
                            // For example, bank_name "X Bank" with bank_account_no "1234" shows "X
                            // Bank(尾号1234)".
                            findViewById<TextView>(R.id.tv_name).setText(o.list[0].bank_name+"(尾号"+o.list[0].bank_account_no+")")
                            bank_id = o.list[0].bank_id

                            // Maps the card type string to a display label, and any other value
                            // falls through to the unknown-type label.
                            if(o.list[0].bank_card_type.equals("debit")){
                                findViewById<TextView>(R.id.tv_ka_type).setText("借记卡")
                            }else if(o.list[0].bank_card_type.equals("credit")){
                                findViewById<TextView>(R.id.tv_ka_type).setText("信用卡")
                            }else if(o.list[0].bank_card_type.equals("unit")){
                                findViewById<TextView>(R.id.tv_ka_type).setText("单位结算卡")
                            }else{
                                findViewById<TextView>(R.id.tv_ka_type).setText("未知卡类型")
                            }
                            findViewById<TextView>(R.id.tv_xuanze).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_ka_type).visibility = View.VISIBLE
                        }
                    }
                } else {
                    // A non-success code leaves the views as they were and only shows the server
                    // message.
                    Toast.makeText(this@TianjiakaActivity, o.res, Toast.LENGTH_SHORT).show()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                Toast.makeText(this@TianjiakaActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request.setParams(params)
        mQueue!!.add(request)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tianjiaka)
        // The queue must exist before request() is called, since that method uses mQueue with a
        // non-null assertion.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }
    override fun onDestroy() {
        // Stopping the queue halts its dispatchers so no further requests go out once the activity
        // is gone.
        mQueue?.stop()
        super.onDestroy()
    }
    @SuppressLint("WrongViewCast")
    private fun initView(){
        tool = findViewById(R.id.tool)
        // Sets the back icon, no right icon and the screen title; the left button then closes the
        // activity through onClick.
        tool!!.set(R.mipmap.back,0,"提现到银行卡")
        tool!!.findViewById<ImageView>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_xuanze).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tixian).setOnClickListener(this)

        // The balance comes from the launching intent's "money" extra; if that extra is absent,
        // string concatenation shows "null".
        findViewById<TextView>(R.id.tv_yue).setText("可提余额:"+intent.getStringExtra("money"))
    }
}
