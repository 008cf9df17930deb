/*
 * Shows the confirmation for a paid order and decides how the screen hands control back. onCreate
 * creates the queue, wires the toolbar and the two buttons, then posts the encrypted token and the
 * "id" extra to the pay-ok endpoint. A code-1 response fills the order number, times, phone and
 * paid amount. tv_sure always returns RESULT_OK. tv_list returns RESULT_OK only when the "clear"
 * extra is true, and otherwise opens MyOrderActivity on top while this screen stays open.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.OrderPayResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import kotlinx.android.synthetic.main.activity_order_success.*

import java.util.HashMap

class OrderSuccessActivity : Base2Activity(), View.OnClickListener {
	private var tool: MyToolBar? = null
	private var mQueue: RequestQueue? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_order_success)
		mQueue = Volley.newRequestQueue(this)
		initView()
		request()
		
	}
	
	private fun request() {
		var params: HashMap<String, String> = HashMap<String, String>()
		val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
		// A missing token falls back to the empty default, which is encrypted like any other
		// value.
		var token: String = sp.getString(Constant.SP_USER_TOKLEN, "")
		var jiami_token : String = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
		var jiami_id : String = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
		// Logs the id as it arrived in the extra, before encryption.
		LogUtils.print("order_id:" + intent.getStringExtra("id"))
		params.put("token", jiami_token)
		params.put("order_id", jiami_id)
		var request: GsonRequest<OrderPayResult> = GsonRequest<OrderPayResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ORDER_PAY_OK, OrderPayResult::class.java, null,
			Response.Listener { o ->
				if (o.code == 1){
					tv_order_number.text = o.list.order_number
					tv_xiadanshijian.text = o.list.create_time
					tv_shiyongshijian.text = o.list.ok_time
					tvshoujihao.text = o.list.phone
					// The amount is joined to the label exactly as the server sent it, with no
					// number formatting.
					tv_yifu.text = "已付金额:" + o.list.money
				}else{
					Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
				}
			},
			Response.ErrorListener { volleyError ->
				print("error $volleyError")
				Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() })
		request.setParams(params)
		mQueue!!.add(request)
	}
	
	override fun onDestroy() {
		mQueue?.stop()
		super.onDestroy()
	}
	
	private fun initView() {
		tool = findViewById(R.id.tool_order) as MyToolBar
		tool!!.set(0, 0, "订单详情")
		(tool!!.findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this)
		tv_sure.setOnClickListener(this)
		tv_list.setOnClickListener(this)
	}
	
	override fun onClick(v: View?) {
		when (v!!.id) {
			// Finishing here sets no result, so the caller gets the platform default of
			// RESULT_CANCELED.
			R.id.tool_ibtn_left -> finish()
			R.id.tv_sure -> {
				// RESULT_OK is set before finish() so the caller sees it in its result callback.
				setResult(Activity.RESULT_OK)
				finish()
			}
			R.id.tv_list -> {
				// When "clear" is absent it defaults to false, which leads to the MyOrderActivity
				// branch.
				if (intent.getBooleanExtra("clear", false)){
					setResult(Activity.RESULT_OK)
					finish()
				}else{
					// This local intent shadows the activity's own intent only inside this branch.
					val intent = Intent(this, MyOrderActivity::class.java)
					startActivity(intent)
				}
			}
		}
	}
}
