/*
 * Shows the signed-in user's membership status. onCreate creates the Volley queue, and initView
 * sets up the toolbar and makes the status panel open KaiTongActivity. request runs from onResume,
 * so the status reloads each time the screen returns to the front, for example after leaving
 * KaiTongActivity. It posts the encrypted token and, on code 1, fills in the avatar and the name.
 * It then applies one of three layouts chosen by the vip value. onDestroy cancels every pending
 * request and stops the queue.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.brivanor.app.xiaoshiguang.htttp.result.MyVipInfoResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import java.util.HashMap

import jp.wasabeef.glide.transformations.CropCircleTransformation

class HuiyuanCenterActivity : Base2Activity(), View.OnClickListener {
    private var tool: MyToolBar? = null
    /**
     * Created in onCreate, before the first onResume calls request and adds to it.
     */
    private var mQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_huiyuan_center)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    /**
     * Fetching here rather than in onCreate refreshes the panel whenever the user comes back, for
     * example after opening a membership.
     */
    override fun onResume() {
        super.onResume()
        request()
    }

    override fun onDestroy() {
        // The filter accepts every request, so each queued or in-flight request is cancelled
        // before the queue is stopped.
        mQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Suppresses Android lint's WrongViewCast check for the view lookups and casts in this method.
     */
    @SuppressLint("WrongViewCast")
    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // The token read from the SP_USER preferences is encrypted with the Constant key and IV,
        // and it is the only parameter sent.
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
        params["token"] = jiami_token
        val request1 = GsonRequest(
            Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_VIP_INFO,
            MyVipInfoResult::class.java, null,
            Response.Listener { o ->
                if (o.code == 1) {
                    // A response can arrive after the activity is destroyed, and Glide rejects
                    // loads for a destroyed activity, so the avatar load is skipped then.
                    // CropCircleTransformation crops the head image to a circle.
                    if (!this@HuiyuanCenterActivity.isDestroyed) {
                        Glide.with(this@HuiyuanCenterActivity).load(o.list.head).bitmapTransform(CropCircleTransformation(this@HuiyuanCenterActivity))
                            .into(findViewById<ImageView>(R.id.img_head))
                    }
                    findViewById<TextView>(R.id.tv_name).setText(o.list.name)
                    // vip 0 means no membership: the vip badge is removed, grey status text and
                    // img_script are shown, and the type, expiry and renew views are hidden while
                    // keeping their space.
                    if (o.list.vip == 0){
                        findViewById<RelativeLayout>(R.id.rl_parent).setBackgroundResource(R.mipmap.member_bg)
                        findViewById<TextView>(R.id.tv_vip).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.tv_status).setText("暂未开通会员")
                        findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#838383"))
                        findViewById<ImageView>(R.id.img_script).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_type).setVisibility(View.INVISIBLE)
                        findViewById<TextView>(R.id.tv_time).setVisibility(View.INVISIBLE)
                        findViewById<TextView>(R.id.tv_xufei).setVisibility(View.INVISIBLE)
                    } else if (o.list.vip == 1){
                        findViewById<RelativeLayout>(R.id.rl_parent).setBackgroundResource(R.mipmap.member2_bg)
                        findViewById<TextView>(R.id.tv_vip).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_status).setText("会员专属特权")
                        findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#f5cd88"))
                        findViewById<ImageView>(R.id.img_script).setVisibility(View.INVISIBLE)
                        findViewById<TextView>(R.id.tv_type).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_type).setText("月费会员")
                        findViewById<TextView>(R.id.tv_time).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_time).setText("${o.list.end_day}天后过期")
                        findViewById<TextView>(R.id.tv_xufei).setVisibility(View.VISIBLE)
                        (findViewById<View>(R.id.tv_name) as TextView).setTextColor(Color.WHITE)
                    }else{
                        findViewById<RelativeLayout>(R.id.rl_parent).setBackgroundResource(R.mipmap.member2_bg)
                        findViewById<TextView>(R.id.tv_vip).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_vip).setText("")
                        findViewById<TextView>(R.id.tv_vip).setBackgroundResource(R.mipmap.label_year_grade)
                        findViewById<TextView>(R.id.tv_status).setText("会员专属特权")
                        findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#f5cd88"))
                        findViewById<ImageView>(R.id.img_script).setVisibility(View.INVISIBLE)
                        findViewById<TextView>(R.id.tv_type).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_type).setText("年费会员")
                        findViewById<TextView>(R.id.tv_time).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_time).setText("${o.list.end_day}天后过期")
                        findViewById<TextView>(R.id.tv_xufei).setVisibility(View.VISIBLE)
                        (findViewById<View>(R.id.tv_name) as TextView).setTextColor(Color.WHITE)
                    }
                } else {
                    // A code other than 1 shows the server's res message and leaves the panel as
                    // it was.
                    Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { volleyError ->
                print("error $volleyError")
                // Network or parse failures show the generic check-network message for a longer
                // duration.
                Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    private fun initView() {
        tool = findViewById<View>(R.id.tool_member) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "会员中心")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        // Tapping the panel opens KaiTongActivity whatever the current vip state is.
        findViewById<RelativeLayout>(R.id.rl_parent).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent2 = Intent(this@HuiyuanCenterActivity, KaiTongActivity::class.java)
                startActivity(intent2)
            }
        })
    }

    /**
     * Only the toolbar's left button is matched, and it closes the screen.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }
}
