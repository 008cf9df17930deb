/*
 * Shows the details of one shop order. onCreate builds a Volley queue, wires the toolbar back
 * button and the rl_fuwu row, then calls request(). request() posts the encrypted token and the
 * order id from the "id" extra. A code-1 response fills the image and text views and stores
 * shop_id, which a later rl_fuwu tap passes on to DianpuDetailActivity. Any other code shows the
 * server's res message, and a network error shows a generic toast.
 */
package com.brivanor.app.xiaoshiguang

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
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.ShopOrderDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import kotlinx.android.synthetic.main.activity_order_detail.*

import java.util.HashMap

class OrderDetailActivity : Base2Activity(), View.OnClickListener {
	private var tool: MyToolBar? = null
	private var mQueue: RequestQueue? = null
	/**
	 * Stays empty until a code-1 response arrives, so a tap on rl_fuwu before then opens
	 * DianpuDetailActivity with an empty "id".
	 */
	private var shop_id : String = ""
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_order_detail)
		// The queue has to exist before request() runs, because request() dereferences mQueue with
		// !!.
		mQueue = Volley.newRequestQueue(this)
		initView()
		request()
	}

	private fun request() {
		var params: HashMap<String, String> = HashMap<String, String>()
		val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
		// With no saved token the empty default is still encrypted and sent.
		var token: String = sp.getString(Constant.SP_USER_TOKLEN, "")
		var jiami_token : String = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
		var jiami_id : String = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
		params.put("token", jiami_token)
		params.put("order_id", jiami_id)
		var request: GsonRequest<ShopOrderDetailResult> = GsonRequest<ShopOrderDetailResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ORDER_DETAIL, ShopOrderDetailResult::class.java, null,
			Response.Listener { o ->
				if (o.code == 1){
					shop_id = o.list.shop_id
					// Skips the image if the activity was destroyed while the request was in
					// flight, since Glide does not start a load for a destroyed activity.
					if (!isDestroyed){
						Glide.with(this).load(o.list.img_url).centerCrop().into(iv)
					}
					tv_name.text = o.list.goods_name
					tv_price.text = o.list.price
					tv_order_number.text = o.list.order_number
					tv_xiadanshijian.text = o.list.pay_time
					tv_shiyongshijian.text = o.list.ok_time
					tvshoujihao.text = o.list.my_phone
					tv_location_phone.text = o.list.phone
					tv_location.text = o.list.location_content
					tv_location_name.text = o.list.name
				}else{
					// For codes other than 1, res carries the server's message, which is shown as
					// is.
					Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
				}
			},
			Response.ErrorListener { volleyError ->
				print("error $volleyError")
				Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() })
		request.setParams(params)
		mQueue!!.add(request)
	}

	private fun initView() {
		tool = findViewById(R.id.tool_order) as MyToolBar
		tool!!.set(R.mipmap.back, 0, "订单详情")
		(tool!!.findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this)
		rl_fuwu.setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.tool_ibtn_left -> finish()
			R.id.rl_fuwu -> {
				val intent = Intent(this, DianpuDetailActivity::class.java)
				intent.putExtra("id", shop_id)
				startActivity(intent)
			}
		}
	}

	override fun onDestroy() {
		// Stops the queue's dispatchers so requests still waiting in it are not sent after the
		// screen closes.
		mQueue?.stop()
		super.onDestroy()
	}
}
