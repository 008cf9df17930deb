/*
 * Runs the customer-service center screen: a list of common questions loaded from the server, plus
 * a pop-up panel for reaching support by in-app chat or by phone. onCreate builds the views and
 * then sends two POST requests through one Volley queue. Their responses fill the question list
 * and the two contact fields that the click handler reads later. The pop-up is a mask view and a
 * panel shown together and hidden together. onDestroy drains the queue before the activity goes
 * away.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.KefuCenterAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.KefuCenterEntity
import com.brivanor.app.xiaoshiguang.htttp.result.OnlineServiceResult
import com.brivanor.app.xiaoshiguang.htttp.result.QuestionListResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView
import com.brivanor.app.xiaoshiguang.view.ProgersssDialog

import io.rong.imkit.RongIM

/**
 * One onClick routes every toolbar and panel button by view id, so a new button needs both a
 * listener registration in initView and a branch here.
 */
class KefuCenterActivity : Base2Activity(), View.OnClickListener {

    private var tool: MyToolBar? = null
    private var liv: NiuRecycleView? = null
    private var adapter: KefuCenterAdapter? = null
    /**
     * Holds the same list instance the adapter renders, so adding to it here is what fills the
     * list on screen.
     */
    private var array: ArrayList<KefuCenterEntity>? = null

    //volley请求队列
    private var mQueue: RequestQueue? = null

    /**
     * Chat target id, empty until request2 gets a response with code 1.
     */
    private var kefu_id = ""
    /**
     * Support phone number, empty until request gets a response with code 1.
     */
    private var kefu_phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kefu_center)

        //volley请求队列
        mQueue = Volley.newRequestQueue(this)

        initView()
        request()
        request2()
    }

    override fun onDestroy() {
        // The filter accepts every request, so all pending calls are cancelled before the queue
        // threads stop. Volley then delivers no response to an activity being destroyed.
        mQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mQueue?.stop()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // The non-null assertion throws if a null view is ever passed in.
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()//工具栏左边按钮
            R.id.tv_zhaokefu -> {//找客服
                // Showing the mask together with the panel keeps the two in step. The chat, dial
                // and cancel branches each hide both again.
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_pop).visibility = View.VISIBLE
            }
            R.id.tv_fankui -> {//问题反馈
                val intent2 = Intent(this, FankuiActivity::class.java)
                startActivity(intent2)
            }
            R.id.tv_zixun -> {//在线客服
                RongIM.getInstance().startPrivateChat(this, kefu_id, "在线客服")
                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pop).visibility = View.GONE
            }
            R.id.tv_boda -> {//客服电话拨打
                // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in. It
                // does not place the call, so no call permission is needed.
                val intent83 = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + kefu_phone))
                intent83.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent83)

                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pop).visibility = View.GONE
            }
            R.id.tv_qx -> {//取消
                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pop).visibility = View.GONE
            }
        }
    }

    private fun initView() {
        //工具栏
        tool = findViewById(R.id.tool_kefu)
        tool!!.set(R.mipmap.back, 0, "客服中心")
        (tool!!.findViewById<View>(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this)


        //常见问题列表
        array = ArrayList<KefuCenterEntity>()
        // The adapter gets the list reference rather than a copy, so later addAll calls reach it.
        adapter = KefuCenterAdapter(this, array!!)
        adapter!!.setListener(object : KefuCenterAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent2 = Intent(this@KefuCenterActivity, WentiDetailActivity::class.java)
                // The clicked position is used directly as an index into array, for both the title
                // and the URL.
                intent2.putExtra("name", array!![position].title)
                intent2.putExtra("url", array!![position].url)
                startActivity(intent2)
            }
        })

        liv = findViewById(R.id.liv_kefu)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
        // Passing liv as the parent with attachToRoot false gives the header correct layout params
        // without attaching it. addHeaderView then inserts it.
        val header = LayoutInflater.from(this).inflate(R.layout.head_kefu, liv, false)
        liv!!.addHeaderView(header)
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {

            }
        })


        findViewById<TextView>(R.id.tv_zhaokefu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_fankui).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_zixun).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_boda).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_qx).setOnClickListener(this)

    }

    /**
     * 常见问题列表
     */
    private fun request() {
        // Each request creates its own dialog. Both the success path and the error path dismiss
        // it.
        val dialog = ProgersssDialog(this)
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // The stored token is AES-encrypted before it is sent. A missing token falls back to an
        // empty string, which is encrypted the same way.
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token

        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_QUESTION_LIST,
                QuestionListResult::class.java, null, Response.Listener<QuestionListResult> { result ->
            dialog.dismiss()
            // A code of 1 means success. Any other code shows the server's res message as a short
            // toast.
            if (result.code == 1) {
                kefu_phone = result.service_call
                array!!.addAll(result.list)
                // Appends the whole question list from this one response, then tells the recycler
                // view the load completed.
                liv!!.notifyLoadMoreSuccessful(false)
            } else {
                Toast.makeText(this@KefuCenterActivity, result.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { volleyError ->
            Toast.makeText(this@KefuCenterActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            dialog.dismiss()
        })
        // Parameters are attached after construction but before queuing, so they go with the POST.
        request.setParams(params)
        mQueue!!.add(request)
    }

    /**
     * 在线客服
     */
    private fun request2() {
        // Follows the same token-encrypt-and-POST steps as request, but against the online-service
        // endpoint.
        val dialog = ProgersssDialog(this)
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token

        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ONLINE_SERVICE,
                OnlineServiceResult::class.java, null, Response.Listener<OnlineServiceResult> { result ->
            dialog.dismiss()
            if (result.code == 1) {
                // The returned user_id becomes the private-chat target opened by the tv_zixun
                // branch.
                kefu_id = result.user_id
            } else {
                Toast.makeText(this@KefuCenterActivity, result.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { volleyError ->
            Toast.makeText(this@KefuCenterActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            dialog.dismiss()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }

}
