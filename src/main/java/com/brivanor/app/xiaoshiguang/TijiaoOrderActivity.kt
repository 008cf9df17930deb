/*
 * Runs an order-confirmation screen for the goods item whose id arrives as the intent extra "id".
 * onCreate reads the boolean extra "type" into show, binds the views, then request() posts the
 * AES-encrypted user token and goods id and fills the screen from the SubmitOrderResult, keeping
 * the two amounts in yufu and quane. Taps on tv_yufu or tv_quane set type to 1 or 2 and relabel
 * the pay button. Tapping rl_address opens SelectDizhiActivity, whose result fills locationId.
 * Tapping tv_zhifu posts token, goods id, locationId and type to the create-order endpoint, and on
 * code 1 hands the new order to XuanzeFangshiActivity.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.CreateOrderResult
import com.brivanor.app.xiaoshiguang.htttp.result.SubmitOrderResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import kotlin.text.Charsets

/**
 * Implements View.OnClickListener itself, so every view registered in initView, including the
 * toolbar back button, routes through the single onClick switch on view id.
 */
class TijiaoOrderActivity : Base2Activity(), View.OnClickListener {

    /**
     * View references are assigned in initView and dereferenced with !! afterwards, so they must
     * not be touched before onCreate has called initView.
     */
    private var tool: MyToolBar? = null
    private var tv_price: TextView? = null
    private var mQueue: RequestQueue? = null
    private var tv_yufu: TextView? = null
    private var tv_quane: TextView? = null
    private var tv_phone: TextView? = null
    private var tv_zhifu: TextView? = null

    /**
     * Selected amount choice sent as the create-order type: 1 pairs with yufu, 2 with quane. It
     * starts at 1 because request() first labels the pay button with yy_price.
     */
    private var type = 1
    /**
     * True unless the launching intent passed the boolean extra "type" as true; it controls both
     * the address row's visibility and whether paying requires an address.
     */
    private var show = false
    /**
     * Empty until onActivityResult receives a chosen address; the show branch of onClick treats
     * empty as no address chosen.
     */
    private var locationId = ""
    /**
     * Filled by request() from yy_price and price; both stay empty if that request fails, so the
     * pay label would then show no amount.
     */
    private var yufu = ""
    private var quane = ""

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            R.id.rl_address -> {
                val intent = Intent(this, SelectDizhiActivity::class.java)
                // Request code 401 is matched in onActivityResult to read the chosen address back.
                startActivityForResult(intent, 401)
            }
            R.id.tv_yufu -> {
                // Moves the highlight to tv_yufu and resets tv_quane to its drawable background;
                // the pay label then uses yufu, e.g. yy_price "50" gives "去支付50元".
                type = 1
                tv_quane!!.setBackgroundResource(R.drawable.bg_tv_order)
                tv_quane!!.setTextColor(Color.parseColor("#333333"))

                tv_yufu!!.setBackgroundColor(Color.parseColor("#0aafbc"))
                tv_yufu!!.setTextColor(Color.WHITE)

                tv_zhifu!!.text = "去支付" + yufu + "元"
            }
            R.id.tv_quane -> {
                // Mirror of the branch above: highlights tv_quane and labels the pay button with
                // quane, the full price from request().
                type = 2
                tv_yufu!!.setBackgroundResource(R.drawable.bg_tv_order)
                tv_yufu!!.setTextColor(Color.parseColor("#333333"))

                tv_quane!!.setBackgroundColor(Color.parseColor("#0aafbc"))
                tv_quane!!.setTextColor(Color.WHITE)

                tv_zhifu!!.text = "去支付" + quane + "元"
            }
            R.id.tv_zhifu -> {
                // With show true the address row is visible and an address is required; with show
                // false the same order request is sent without that check, carrying whatever
                // locationId holds.
                if (show) {
                    if (locationId == "") {
                        Toast.makeText(this, "请添加联系地址", Toast.LENGTH_SHORT).show()
                    } else {
                        val params = HashMap<String, String>()
                        // The token comes from the user SharedPreferences and defaults to an empty
                        // string when none is stored; each field is encrypted separately with the
                        // same key and IV before posting.
                        val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

                        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                        val jiami_location_id = AesUtils.encrypt(locationId, Constant.AES_KEY, Constant.AES_IV)
                        // type is sent as its decimal string, "1" or "2".
                        val jiami_type = AesUtils.encrypt(type.toString(), Constant.AES_KEY, Constant.AES_IV)

                        LogUtils.print("goods_id:" + intent.getStringExtra("id"))
                        LogUtils.print("location_id:" + locationId)
                        LogUtils.print("type:" + type.toString())

                        params.put("token", jiami_token)
                        params.put("goods_id", jiami_id)
                        params.put("location_id", jiami_location_id)
                        params.put("type", jiami_type)

                        LogUtils.print("params:" + params)

                        val request = GsonRequest<CreateOrderResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_CREATE_ORDER_CACHE,
                                CreateOrderResult::class.java, null,
                                Response.Listener { o ->
                                    if (o.code == 1) {
                                        // On code 1 the new order id, is_pass and money are passed
                                        // on with order=true and type=2, and finish() removes this
                                        // screen so Back does not return to it.
                                        val intent = Intent(this@TijiaoOrderActivity, XuanzeFangshiActivity::class.java)
                                        intent.putExtra("id", o.order_id)
                                        intent.putExtra("is_pass", o.is_pass)
                                        intent.putExtra("money", o.money)
                                        intent.putExtra("order", true)
                                        intent.putExtra("type", 2)
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        // Any other code shows the server's res message and leaves
                                        // the screen unchanged, so the user can tap again.
                                        Toast.makeText(this@TijiaoOrderActivity, o.res, Toast.LENGTH_SHORT).show()
                                    }

                                }, Response.ErrorListener { error ->
                            Log.e("LOGIN-ERROR", error.message, error)
                            // no response body when the request never reached the server
                            val htmlBodyBytes = error.networkResponse?.data
                            // networkResponse is present only when the server answered; its body
                            // is then decoded as UTF-8 for the log.
                            if (htmlBodyBytes != null) {
                                Log.e("LOGIN-ERROR", htmlBodyBytes.toString(Charsets.UTF_8), error)
                            }
                            // Whatever the failure, the user sees the same string resource asking
                            // them to check the network.
                            Toast.makeText(this@TijiaoOrderActivity, this@TijiaoOrderActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()

                        })
                        request.setParams(params)
                        mQueue!!.add(request)
                    }
                } else {
                    // Same create-order request as the branch above, sent without requiring an
                    // address.
                    val params = HashMap<String, String>()
                    val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

                    val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_location_id = AesUtils.encrypt(locationId, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_type = AesUtils.encrypt(type.toString(), Constant.AES_KEY, Constant.AES_IV)

                    LogUtils.print("goods_id:" + intent.getStringExtra("id"))
                    LogUtils.print("location_id:" + locationId)
                    LogUtils.print("type:" + type.toString())

                    params.put("token", jiami_token)
                    params.put("goods_id", jiami_id)
                    params.put("location_id", jiami_location_id)
                    params.put("type", jiami_type)

                    LogUtils.print("params:" + params)

                    val request = GsonRequest<CreateOrderResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_CREATE_ORDER_CACHE,
                            CreateOrderResult::class.java, null,
                            Response.Listener { o ->
                                if (o.code == 1) {
                                    val intent = Intent(this@TijiaoOrderActivity, XuanzeFangshiActivity::class.java)
                                    intent.putExtra("id", o.order_id)
                                    intent.putExtra("is_pass", o.is_pass)
                                    intent.putExtra("money", o.money)
                                    intent.putExtra("order", true)
                                    intent.putExtra("type", 2)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    Toast.makeText(this@TijiaoOrderActivity, o.res, Toast.LENGTH_SHORT).show()
                                }

                            }, Response.ErrorListener { error ->
                        Log.e("LOGIN-ERROR", error.message, error)
                        // no response body when the request never reached the server
                        val htmlBodyBytes = error.networkResponse?.data
                        if (htmlBodyBytes != null) {
                            Log.e("LOGIN-ERROR", htmlBodyBytes.toString(Charsets.UTF_8), error)
                        }
                        Toast.makeText(this@TijiaoOrderActivity, this@TijiaoOrderActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()

                    })
                    request.setParams(params)
                    mQueue!!.add(request)
                }
            }
        }
    }

    /**
     * Only a RESULT_OK reply to request 401 is handled; data!! requires the address picker to
     * return an Intent along with that result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                401 -> {
                    // The picked address's "id" becomes locationId for the next order submission;
                    // its text fields are shown, and the add-address prompt and icon are hidden.
                    locationId = data!!.getStringExtra("id")
                    findViewById<TextView>(R.id.tv_location).text = data.getStringExtra("location")
                    findViewById<TextView>(R.id.tv_location_name).text = data.getStringExtra("name")
                    findViewById<TextView>(R.id.tv_location_phone).text = data.getStringExtra("phone")
                    findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_location_name).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_location_phone).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_address).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_qingtianjia).visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tijiao_order)
        // The queue must exist before request() runs, since both request() and onClick dereference
        // mQueue with !!.
        mQueue = Volley.newRequestQueue(this)
        // Negated with a default of false: a missing or false extra gives show=true, while true
        // gives show=false and hides the address row. It is set before initView, which reads it.
        show = !intent.getBooleanExtra("type", false)
        LogUtils.print("show:" + show)
        initView()
        request()
    }

    override fun onDestroy() {
        // Stopping the queue before super keeps queued requests from being dispatched after the
        // activity is destroyed.
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Loads the item shown on this screen using only the token and goods id; its result sets yufu
     * and quane, which the amount toggles rely on.
     */
    private fun request() {
        val params = HashMap<String, String>()
        val sp: SharedPreferences = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)

        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)
        params.put("goods_id", jiami_id)

        val request = GsonRequest<SubmitOrderResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_ORDER_DATA,
                SubmitOrderResult::class.java, null,
                Response.Listener { o ->
                    if (o.code == 1) {
                        // The brace-less if guards only the Glide call, because Glide rejects
                        // loads into a destroyed activity; the text updates below run either way.
                        if (!isDestroyed)
                            Glide.with(this@TijiaoOrderActivity).load(o.list.img_url).bitmapTransform(CenterCrop(this@TijiaoOrderActivity)).into(findViewById<ImageView>(R.id.img_head));
                        findViewById<TextView>(R.id.tv_name).text = o.list.name
                        findViewById<TextView>(R.id.tv_content).text = o.list.introduce
                        findViewById<TextView>(R.id.tv_total).text = o.list.price
                        // The phone mask below needs my_phone to have at least 11 characters: it
                        // keeps indices 0-2 and 7-10, so "13812345678" shows as "138****5678".
                        tv_yufu!!.text = o.list.yy_price
                        // mask the middle digits of the phone number
                        tv_phone!!.text = o.list.my_phone.substring(0, 3) + "****" + o.list.my_phone.substring(7, 11)
                        // These copies let the tv_yufu and tv_quane taps relabel the pay button
                        // without another request.
                        yufu = o.list.yy_price
                        quane = o.list.price
                        // The pay label starts with yy_price to match the initial type of 1.
                        tv_zhifu!!.text = "去支付" + o.list.yy_price + "元"
                        // A closed shop (shop_is_open 0) overrides that label, greys the button
                        // and disables it, so its onClick branch cannot fire.
                        if (o.list.shop_is_open == 0) {
                            tv_zhifu!!.text = "店铺已打烊"
                            tv_zhifu!!.setBackgroundColor(Color.parseColor("#bcbcbc"))
                            tv_zhifu!!.isEnabled = false
                        }
                    } else {
                        Toast.makeText(this@TijiaoOrderActivity, o.res, Toast.LENGTH_SHORT).show()
                    }

                }, Response.ErrorListener { error ->
            System.out.print("error " + error)
            // On failure yufu and quane stay empty and the views keep their layout defaults.
            Toast.makeText(this@TijiaoOrderActivity, this@TijiaoOrderActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()

        })
        request.setParams(params)
        mQueue!!.add(request)
    }

    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool_tijiao)
        // The toolbar's left button maps to finish() in onClick.
        tool!!.set(R.mipmap.back, 0, "提交订单")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        tv_price = findViewById<TextView>(R.id.tv_total)
        tv_yufu = findViewById<TextView>(R.id.tv_yufu)
        tv_quane = findViewById<TextView>(R.id.tv_quane)
        tv_phone = findViewById<TextView>(R.id.tv_phone)
        tv_zhifu = findViewById<TextView>(R.id.tv_zhifu)

        // All four clickable views route to onClick; the address row's listener is set even when
        // the row is hidden below.
        findViewById<RelativeLayout>(R.id.rl_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_yufu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quane).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_zhifu).setOnClickListener(this)

        if (show) {
            findViewById<RelativeLayout>(R.id.rl_address).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_address).visibility = View.GONE
        }
    }
}
