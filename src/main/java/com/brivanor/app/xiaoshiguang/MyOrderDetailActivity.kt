/*
 * Shows the details of one order, whose id arrives as the Intent extra "id". onCreate binds the
 * toolbar and the service row, then request() posts the encrypted token and order id on a Volley
 * queue built from the application context. A response with code 1 loads the image, fills the text
 * fields and stores the shop id; any other code toasts the server's res text. Tapping the service
 * row opens DianpuDetailActivity with that shop id. onDestroy cancels every pending request before
 * stopping the queue.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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

class MyOrderDetailActivity : Base2Activity(), View.OnClickListener {

    private var tool: MyToolBar? = null
    /**
     * Stays empty until a successful response arrives, so tapping the service row earlier passes
     * "" as the shop id.
     */
    private var shop_id = ""
    private var mQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_detail)
        mQueue = Volley.newRequestQueue(applicationContext)
        initView()
        request()
    }


    override fun onDestroy() {
        // The filter accepts every request, so all queued or in-flight requests are cancelled and
        // their listeners are not called after the activity is gone.
        mQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mQueue?.stop()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            // Forwards the stored shop id under the same extra key "id" that this activity reads
            // its order id from.
            R.id.rl_fuwu -> {
                var intent = Intent(this, DianpuDetailActivity::class.java)
                intent.putExtra("id", shop_id)
                startActivity(intent)
            }
        }
    }


    private fun request() {
        val params = HashMap<String, String>()

        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The order id comes from the launching Intent and is encrypted with the same key and IV
        // as the token.
        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("order_id", jiami_id)

        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_DETAIL, ShopOrderDetailResult::class.java, null, Response.Listener { orderlistResult ->
            if (orderlistResult.code == 1) {
                // Saved for the service-row click handler in onClick.
                shop_id = orderlistResult.list.shop_id
                // Glide.with refuses a destroyed activity, so the image load is skipped if the
                // response arrives after destruction; the text fields below are still set.
                if (!isDestroyed) {
                    Glide.with(this@MyOrderDetailActivity).load(orderlistResult.list.img_url).centerCrop().into(findViewById<ImageView>(R.id.iv_fuwu))
                }
                findViewById<TextView>(R.id.tv_name).text = orderlistResult.list.goods_name
                findViewById<TextView>(R.id.tv_price).text = orderlistResult.list.price
                findViewById<TextView>(R.id.tv_order_number).text = orderlistResult.list.order_number
                findViewById<TextView>(R.id.tv_xiadanshijian).text = orderlistResult.list.pay_time
                findViewById<TextView>(R.id.tv_shiyongshijian).text = orderlistResult.list.ok_time
                findViewById<TextView>(R.id.tvshoujihao).text = orderlistResult.list.my_phone
                findViewById<TextView>(R.id.tv_location_phone).text = orderlistResult.list.phone
                findViewById<TextView>(R.id.tv_location).text = orderlistResult.list.location_content
                findViewById<TextView>(R.id.tv_location_name).text = orderlistResult.list.name

            } else {
                Toast.makeText(this@MyOrderDetailActivity, orderlistResult.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { volleyError -> System.out.print("error " + volleyError); Toast.makeText(this@MyOrderDetailActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() })
        request.setParams(params)
        mQueue!!.add(request)

    }

    private fun initView() {
        tool = findViewById(R.id.tool_order)
        // Configures the toolbar with the back icon and title; its left button is then routed to
        // onClick, which finishes the activity.
        tool!!.set(R.mipmap.back, 0, "订单详情")

        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_fuwu).setOnClickListener(this)
    }
}
