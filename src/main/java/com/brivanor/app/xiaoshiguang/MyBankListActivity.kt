/*
 * Shows the user's bank cards in a list, lets the user pick one to hand back to the caller, and
 * lets the user unbind a card. onCreate creates a Volley queue and wires the views. Every onResume
 * posts the AES-encrypted session token to the bank-list endpoint and refills arrayList, the same
 * list the adapter displays. Tapping a row returns the card's id, a display name and a type label
 * through setResult and closes the screen. jiebang asks for confirmation, then posts a delete
 * request and removes the entry on success.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.MyBankAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.MyBankListEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyBankListResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

class MyBankListActivity : Base2Activity(), View.OnClickListener  {
    private var tool: MyToolBar? = null
    private var adapter: MyBankAdapter? = null
    private var dialog: ProgersssDialog? = null

    /**
     * The adapter holds this same instance, so every update is made in place (clear, addAll,
     * remove) instead of assigning a new list.
     */
    internal var arrayList: ArrayList<MyBankListEntity>? = null
    internal var mQueue: RequestQueue? = null
    internal var liv: NiuRecycleView? = null

    override fun onClick(v: View?) {
        // The !! throws if a null view is ever passed in.
        when (v!!.id) {
            R.id.img_back -> finish()
            R.id.tv_tianjia -> {
                val intent = Intent(this, TixianActivity::class.java)
                // Request code 401. The list reloads anyway when this screen resumes after
                // TixianActivity closes.
                startActivityForResult(intent, 401)
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bank_list)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    protected override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so cards added on another screen show up on
        // return.
        request()
    }

    protected override fun onDestroy() {
        // Stops the queue's dispatchers so no further queued requests are processed once the
        // activity is gone.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tianjia).setOnClickListener(this)
        (findViewById<View>(R.id.tv_tianjia) as TextView).visibility = View.VISIBLE
        LogUtils.print("visibility:" + (findViewById<View>(R.id.tv_tianjia) as TextView).visibility)
        arrayList = ArrayList<MyBankListEntity>()
        adapter = MyBankAdapter(this, arrayList!!, this)

        adapter!!.setListener(object :MyBankAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                val intent = Intent()
                intent.putExtra("id",arrayList!![position].bank_id)
                // For example, bank_name "BankA" and bank_account_no "1234" give "BankA(尾号1234)",
                // where 尾号 means last digits.
                intent.putExtra("name",arrayList!![position].bank_name+"(尾号"+arrayList!![position].bank_account_no+")")
                // Maps server type codes to labels: debit card, credit card, unit settlement card,
                // and an unknown-type label for any other value.
                if (arrayList!![position].bank_card_type.equals("debit")){
                    intent.putExtra("type","借记卡")
                }else if (arrayList!![position].bank_card_type.equals("credit")){
                    intent.putExtra("type","信用卡")
                }else if (arrayList!![position].bank_card_type.equals("unit")){
                    intent.putExtra("type","单位结算卡")
                }else{
                    intent.putExtra("type","未知卡类型")
                }
                // The caller reads the extras "id", "name" and "type" from the result intent.
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        })



        liv = findViewById<View>(R.id.liv) as NiuRecycleView
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)
    }

    private fun request() {
        // A new progress dialog is made on each call, and both listeners dismiss it.
        dialog = ProgersssDialog(this@MyBankListActivity)
        val params = HashMap<String, String>()
        val sp = this@MyBankListActivity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // If no token is stored, the empty default is still encrypted and sent.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

        params["token"] = jiami_token

        val request = GsonRequest(Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_MY_BANK_LIST,
                MyBankListResult::class.java, null,
                Response.Listener { response ->
                    dialog!!.dismiss()
                    // A code of 1 means success. Any other code shows the server's res text as a
                    // toast.
                    if (response.code == 1) {
                        // Clear, then addAll, keeps the adapter's reference valid while replacing
                        // the whole contents.
                        arrayList!!.clear()
                        arrayList!!.addAll(response.list)
                        // Called after each in-place change to arrayList to refresh the list view.
                        liv!!.notifyLoadMoreSuccessful(false)
                    } else {
                        Toast.makeText(this@MyBankListActivity, response.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this@MyBankListActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    dialog!!.dismiss()
                })
        // Params are attached after the request is built and before it is queued.
        request.setParams(params)

        mQueue!!.add(request)
    }

    /**
     * The labels are swapped against the button roles: the positive button says "否" (no) and only
     * closes, while the negative button says "是" (yes) and sends the unbind request.
     */
    fun jiebang(entity: MyBankListEntity) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否解绑银行卡")
        builder.setPositiveButton("否") { dialog, which -> dialog.dismiss() }
        builder.setNegativeButton("是") { dialog, which ->
            val params = HashMap<String, String>()
            val sp = this@MyBankListActivity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            // bank_id is encrypted with the same key and IV as the token.
            val jiami_id = AesUtils.encrypt(entity.bank_id, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            params["bank_id"] = jiami_id
            val request = GsonRequest(Request.Method.POST,
                    HttpAddress.ADDRESS + HttpAddress.METHOD_DELETE_BANK,
                    HttpResult::class.java, null,
                    Response.Listener { response ->
                        dialog.dismiss()
                        if (response.code == 1) {
                            // remove matches by equals and removes only the first match. If the
                            // list was reloaded in between, the result depends on how
                            // MyBankListEntity defines equality.
                            arrayList!!.remove(entity)
                            liv!!.notifyLoadMoreSuccessful(false)
                        } else {
                            Toast.makeText(this@MyBankListActivity, response.res, Toast.LENGTH_SHORT).show()
                        }
                    },
                    Response.ErrorListener { error ->
                        print("error $error")
                        Toast.makeText(this@MyBankListActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    })
            request.setParams(params)
            mQueue!!.add(request)
        }
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()

        // getButton returns the buttons only after show(), so the colors are set afterwards.
        // -7829368 is 0xFF888888, the same value as Color.GRAY.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xff149eff.toInt())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(-7829368)
    }
}
