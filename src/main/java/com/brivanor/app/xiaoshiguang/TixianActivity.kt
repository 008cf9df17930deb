/*
 * Collects the bank details needed to bind a card, checks them, encrypts each value with AesUtils
 * and posts them to the server. onCreate creates the Volley queue and calls initView, which fills
 * the two option lists and sets this activity as the click listener. Taps on the two rows open
 * pickers that store an API code in ka or zhanghu. The submit button reads those codes and the
 * text fields, queues one POST and, on a success code, returns RESULT_OK and closes.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bigkoo.pickerview.OptionsPickerView
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import kotlinx.android.synthetic.main.activity_tixian.*

class TixianActivity() : Base2Activity(),View.OnClickListener{
    private var tool: MyToolBar? = null
    // All cases share state: the two picker cases write ka and zhanghu, and the submit case reads
    // them.
    override fun onClick(v: View?) {
        when (v!!.id){
            R.id.tool_ibtn_left->{
                finish()
            }
            R.id.ll_cardtype->{
                //条件选择器
                val pvOptions1 = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener{ options1, option2, options3, v->
                    //返回的分别是三个级别的选中位置
                    var tx=optionKa!![options1]
                    tv_cardtype.setText(tx)
                    // This mapping depends on the order of optionKa. Any index other than 0 or 1
                    // becomes "unit", so reordering or adding entries in initView changes the code
                    // that is sent.
                    if(options1==0){
                        ka="debit"
                    }else if(options1==1){
                        ka="credit"
                    }else {
                        ka = "unit"
                    }
                }).setSubCalSize(20)
                    .setSubmitColor(Color.BLUE)
                    .setCancelColor(Color.BLUE)
                    .setTextColorCenter(Color.BLACK)
                    .build<Any>()

                // The picker is rebuilt on each tap and gets only one level of options, so option2
                // and options3 in the listener go unused.
                pvOptions1.setPicker(optionKa)
                pvOptions1.show()
            }
            R.id.ll_type->{
                //条件选择器
                val pvOptions1 = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener{ options1, option2, options3, v->
                    //返回的分别是三个级别的选中位置
                    var tx=optionZhanghu!![options1]
                    tv_type.setText(tx)
                    // Index 0 maps to "personal" and every other index maps to "corporate",
                    // matching the two labels in optionZhanghu.
                    if(options1==0){
                        zhanghu="personal"
                    }else {
                        zhanghu = "corporate"
                    }
                }).setSubCalSize(20)
                    .setSubmitColor(Color.BLUE)
                    .setCancelColor(Color.BLUE)
                    .setTextColorCenter(Color.BLACK)
                    .build<Any>()

                pvOptions1.setPicker(optionZhanghu)
                pvOptions1.show()
            }
            R.id.btn_tixian->{
                // The checks run in order and stop at the first failure, so each tap shows one
                // toast. A field holding only spaces is not equal to "" and passes.
                if(edt_bankname.text.toString()==""){
                    Toast.makeText(this,"请输入银行名称",Toast.LENGTH_SHORT).show()
                    return
                }
                if(edt_city.text.toString()==""){
                    Toast.makeText(this,"请输入城市",Toast.LENGTH_SHORT).show()
                    return
                }
                if(edt_cardno.text.toString()==""){
                    Toast.makeText(this,"银行卡号",Toast.LENGTH_SHORT).show()
                    return
                }
                if(edt_name.text.toString()==""){
                    Toast.makeText(this,"请输入持卡人姓名",Toast.LENGTH_SHORT).show()
                    return
                }
                // zhanghu and ka start as "" and only a picker selection sets them, so both
                // pickers must have been used before submitting.
                if(zhanghu==""){
                    Toast.makeText(this,"请选择账户类型",Toast.LENGTH_SHORT).show()
                    return
                }
                if(ka==""){
                    Toast.makeText(this,"请选择银行卡类型",Toast.LENGTH_SHORT).show()
                    return
                }
                val params = HashMap<String, String>()
                var sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                // The token comes from the user preferences and defaults to "" when none is
                // stored. It is encrypted with the same key and IV as every other value.
                var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                var jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                var jiami_bank_name=AesUtils.encrypt(edt_bankname.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_bank_city=AesUtils.encrypt(edt_city.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_bank_account_no=AesUtils.encrypt(edt_cardno.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_bank_account_name= AesUtils.encrypt(edt_name.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                var jiami_bank_account_type= AesUtils.encrypt(zhanghu, Constant.AES_KEY, Constant.AES_IV)
                var jiami_bank_card_type= AesUtils.encrypt(ka, Constant.AES_KEY, Constant.AES_IV)
                // type is always the fixed value "1", which the inline comments mark as card
                // binding.
                var jiami_type= AesUtils.encrypt("1", Constant.AES_KEY, Constant.AES_IV)//1绑定卡
                params.put("token", jiami_token)
                params.put("bank_name", jiami_bank_name)
                params.put("bank_city", jiami_bank_city)
                params.put("bank_account_no", jiami_bank_account_no)
                params.put("bank_account_name", jiami_bank_account_name)
                params.put("bank_account_type", jiami_bank_account_type)
                params.put("bank_card_type", jiami_bank_card_type)
                params.put("type", jiami_type )//1绑卡
                // Posts to the bind-or-save bank address and parses the reply into HttpResult,
                // passing null for the fourth argument.
                val request1 = GsonRequest(Request.Method.POST,
                        HttpAddress.ADDRESS+HttpAddress.METHOD_ADDD_OR_SAVE_BANK,
                        HttpResult::class.java,
                        null,
                        Response.Listener<HttpResult>{ o ->
                            run {
                                    // Code 1 means success: the server message is shown, RESULT_OK
                                    // goes back to the calling screen and this screen closes. Any
                                    // other code only shows the message and leaves the form filled
                                    // for another try.
                                    if(o.code==1){
                                        Toast.makeText(this,o.res,Toast.LENGTH_SHORT).show()
                                        setResult(RESULT_OK)
                                        finish()
                                    }else{
                                        Toast.makeText(this,o.res,Toast.LENGTH_SHORT).show()
                                    }
                            }
                        },//成功返回
                        Response.ErrorListener { e ->
                            run {
                                System.out.print("error $e")
                                // A failed request prints the error and shows a generic
                                // check-network toast, and the form stays open.
                                Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            }
                        })//错误返回


                // The parameters are attached after the request is built and before it enters the
                // queue.
                request1.setParams(params)
                mQueue!!.add(request1)
            }
        }
    }
    // These are the label lists for the two pickers, and their order defines the codes chosen in
    // onClick.
    private var optionKa: ArrayList<String>?=null
    private var optionZhanghu: ArrayList<String>?=null
    // These hold the API codes chosen in the pickers and stay empty until a selection is made.
    private var ka:String=""
    private var zhanghu:String=""
    // The queue is created in onCreate, before any click can submit, and stopped in onDestroy.
    private var mQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tixian)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onDestroy() {
        // mQueue is nullable, so ?. skips the stop if onCreate never assigned it. The stop happens
        // before super.onDestroy.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        tool=findViewById<MyToolBar>(R.id.tool)
        // Sets the toolbar's back icon and its title, which reads "bind bank card". Its left
        // button goes to onClick, which finishes the screen.
        tool!!.set(R.mipmap.back,0,"绑定银行卡")
        tool!!.findViewById<ImageView>(R.id.tool_ibtn_left).setOnClickListener(this)
        optionZhanghu=ArrayList<String>()
        optionKa=ArrayList<String>()
        // The order of these adds fixes the picker indices that onClick maps to
        // "personal"/"corporate" and "debit"/"credit"/"unit".
        optionZhanghu!!.add("私人账户")
        optionZhanghu!!.add("对公账户")
        optionKa!!.add("借记卡")
        optionKa!!.add("信用卡")
        optionKa!!.add("单位结算卡")
        // Listeners are attached only after the lists exist, so a picker never opens with a null
        // list.
        ll_type.setOnClickListener(this)
        ll_cardtype.setOnClickListener(this)
        btn_tixian.setOnClickListener(this)
    }
}
