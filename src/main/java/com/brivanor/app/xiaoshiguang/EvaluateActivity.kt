/*
 * Shows a shop summary for one order and posts the user's star rating and review for it. onCreate
 * builds the Volley queue, wires the toolbar back button and the confirm button, then calls
 * request() to load the shop header. The confirm click sends the comment. Both requests read the
 * saved token and the "id" intent extra, and encrypt every parameter with AesUtils using the
 * shared key and IV constants. Results and network errors are shown as toasts.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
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
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.result.MyOrderCommentResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import kotlinx.android.synthetic.main.activity_evaluate.*

class EvaluateActivity : Base2Activity(), View.OnClickListener {

    // Created in onCreate and dereferenced with !! by both senders, so no request may be built
    // before onCreate runs.
    private var mQueue: RequestQueue? = null

    // v is force-unwrapped, so a null view throws here; ids this activity did not register fall
    // through to the empty else branch.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tv_confirm -> {
                //确定
                val params = HashMap<String, String>()
                // An empty string stands in for the token when none is saved; it is still
                // encrypted and sent.
                val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                val token = sp.getString(Constant.SP_USER_TOKLEN, "")

                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
                val jiami_comment = AesUtils.encrypt(edt_content.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                // The bar's rating is doubled before sending, so 3.5 stars go out as "7.0".
                // request() divides the server's star by 2 to reverse the same scale.
                val jiami_star = AesUtils.encrypt((rat_pingjia.getRating() * 2).toString(), Constant.AES_KEY, Constant.AES_IV)

                params.put("token", jiami_token)
                params.put("order_id", jiami_id)
                params.put("comment", jiami_comment)
                params.put("star", jiami_star)

                // The comment endpoint gets a null header map, and its params are attached through
                // setParams before queueing.
                val request = GsonRequest<HttpResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_COMMENT, HttpResult::class.java,
                        null, Response.Listener { o ->
                            Toast.makeText(this@EvaluateActivity, o.res, Toast.LENGTH_SHORT).show()
                            if (o.code == 1) {
                            }
                        }, Response.ErrorListener { volleyError ->
                    System.out.print("error $volleyError")
                    // Network failures show the shared network-check string instead of any server
                    // text.
                    Toast.makeText(this@EvaluateActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
                request.setParams(params)
                mQueue!!.add(request)
            }
            else -> {

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluate)
        // The queue must exist before request() runs below, since request() unwraps it with !!.
        mQueue = Volley.newRequestQueue(this)

        initView()

        request()
    }

    // Loads the shop summary shown above the rating bar, sending the order id plus the location
    // read from NiuActivityManager's main instance.
    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)

        // Latitude and longitude are sent as their toString forms, encrypted like the other
        // fields.
        val jiami_lat = AesUtils.encrypt(NiuActivityManager.getInstance().main.lat.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(NiuActivityManager.getInstance().main.lng.toString(), Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)
        params.put("order_id", jiami_id)
        params.put("lat", jiami_lat)
        params.put("lng", jiami_lng)

        // Only code 1 fills the views; any other code shows the server's res message instead.
        val request = GsonRequest<MyOrderCommentResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_COMMENT_INFO, MyOrderCommentResult::class.java,
                null, Response.Listener { o ->
            if (o.code == 1) {
                Glide.with(this@EvaluateActivity)
                        .load(o.list.logo)
                        .centerCrop()
                        .into(img_head)

                tv_name.text = o.list.shop_name
                tv_label.text = o.list.classify
                tv_distance.text = o.list.dis
                tv_content.text = o.list.introduce
                // Halves the server value, so a star of 8 displays as 4 stars.
                rat_dian.rating = o.list.star / 2
                // The booking count is shown after a fixed Chinese label.
                tv_yuyue.text = "预约次数:" + o.list.sales.toString()

            } else {
                Toast.makeText(this@EvaluateActivity, o.res, Toast.LENGTH_SHORT).show()
            }

        }, Response.ErrorListener { volleyError ->
            System.out.print("error $volleyError")
            Toast.makeText(this@EvaluateActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })

        request.setParams(params)
        mQueue!!.add(request)

    }

    private fun initView() {
        // The toolbar gets the back icon and the title, and its left button routes to onClick,
        // which finishes the activity.
        tool_evaluate.set(R.mipmap.back, 0, "评价")
        tool_evaluate.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
    }


}
