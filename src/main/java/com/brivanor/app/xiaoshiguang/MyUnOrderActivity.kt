/*
 * Lists orders from the METHOD_MY_NO_ACCOUNT_LIST endpoint in a paged NiuRecycleView, fetched by
 * POST with encrypted parameters. onCreate creates the Volley queue and runs initView to build the
 * adapter over a shared ArrayList. It then calls request for page 1, and the load-more listener
 * increments page and calls request again. Each successful response is appended to the list, which
 * nothing here clears.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.MyOrderAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.MyOrderEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyOrderListResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class MyUnOrderActivity : Base2Activity(), View.OnClickListener {
    private var mQueue: RequestQueue? = null
    /**
     * Starts at 1 and is only ever increased, by onLoadMore.
     */
    private var page = 1//页面数
    private var liv: NiuRecycleView? = null
    private var adapter: MyOrderAdapter? = null
    private var array: ArrayList<MyOrderEntity>? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_un_order)
        // Order matters: the adapter in initView needs the queue, and initView must create array
        // and liv before the listener in request uses them.
        mQueue = Volley.newRequestQueue(this)
        initView()
        // Unlike MyShopBlogActivity, the first page is loaded once here rather than in onResume,
        // and nothing in this class reloads it on return.
        request()
    }

    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        // Only token and page are sent, each AES-encrypted with the Constant key and IV.
        params.put("token", jiami_token)
        params.put("page", jiami_page)
        val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_NO_ACCOUNT_LIST, MyOrderListResult::class.java, null, Response.Listener { response ->
            if (response.code == 1) {
                // Always appends; since page only grows, each response adds the next page after
                // the earlier ones.
                array!!.addAll(response.list)
                // Passes false when the page came back empty.
                liv!!.notifyLoadMoreSuccessful(response.list.size > 0)
            } else {
                Toast.makeText(this@MyUnOrderActivity, response.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener {
            // The error itself is not used; only the string resource is shown.
            Toast.makeText(this@MyUnOrderActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    private fun initView() {
        array = ArrayList<MyOrderEntity>()
        (findViewById(R.id.tool) as MyToolBar).set(R.mipmap.back, 0, "未结算订单")
        ((findViewById(R.id.tool) as MyToolBar).findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this@MyUnOrderActivity)
        liv = findViewById(R.id.liv) as NiuRecycleView
        adapter = MyOrderAdapter(this, array!!, liv!!, mQueue!!, true)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.setAdapter(adapter)
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                // 自动加载更多时调用
                page++
                request()
            }
        })
    }
}
