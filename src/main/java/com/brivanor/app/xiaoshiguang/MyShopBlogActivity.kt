/*
 * Shows a shop's blog posts in a paged NiuRecycleView, loaded from the server by POST with
 * encrypted parameters. onCreate builds the Volley queue and initView sets up the toolbar, the
 * adapter and one shared ArrayList; onResume and the load-more listener both call request, which
 * fills that list. The page field is shared state: onResume resets it to 1 and clears the list on
 * success, while each load-more increments it and appends.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.ShopDongtaiAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.ShopBlogEntity
import com.brivanor.app.xiaoshiguang.htttp.result.ShopBlogListResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class MyShopBlogActivity : Base2Activity(), View.OnClickListener {

    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    private var liv: NiuRecycleView? = null
    private var adapter: ShopDongtaiAdapter? = null
    private var array: ArrayList<ShopBlogEntity>? = null
    private var screenWidth = 0//手机屏幕宽度
    private var imageWidth = 0//图片宽度
    /**
     * Starts at 1; onResume sets it back to 1 and onLoadMore increments it before each further
     * request.
     */
    private var page = 1//页面数

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tool_ibtn_right -> {
                val intent2 = Intent(this, ShopBlogFabuActivity::class.java)
                startActivity(intent2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_shop_blog)
        // The queue must exist before initView, which passes mQueue!! to the adapter.
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    override fun onResume() {
        // This also runs right after onCreate, so it loads the first page; on return from another
        // screen, such as ShopBlogFabuActivity, it reloads page 1 and replaces the old items.
        page = 1
        request(true)
        super.onResume()
    }

    private fun initView() {
        val wm1 = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = wm1.defaultDisplay.width
        // Splits the screen width minus 40dp into three image columns; e.g. 1080px wide at density
        // 2 gives (1080 - 80) / 3 = 333 by integer division.
        imageWidth = (screenWidth - dp2px(40f)) / 3
        tool = findViewById(R.id.tool) as MyToolBar
        // With the "hide" extra true, 0 is passed for the right icon in place of
        // R.mipmap.add_picture; the right button still gets the click listener below.
        if (intent.getBooleanExtra("hide", false)) {
            tool!!.set(R.mipmap.back, 0, "店铺动态")
        } else {
            tool!!.set(R.mipmap.back, R.mipmap.add_picture, "店铺动态")
        }
        (tool!!.findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this)
        (tool!!.findViewById(R.id.tool_ibtn_right) as ImageButton).setOnClickListener(this)

        array = ArrayList<ShopBlogEntity>()
        liv = findViewById(R.id.liv) as NiuRecycleView
        adapter = ShopDongtaiAdapter(this, array!!, imageWidth, dp2px(195f), mQueue!!, intent.getBooleanExtra("mine", false), liv!!)
        adapter!!.setListener(object : ShopDongtaiAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent1 = Intent(this@MyShopBlogActivity, ShopBlogDetailActivity::class.java)
                // position indexes the same list the adapter was given, so it matches the tapped
                // row.
                intent1.putExtra("id", array!![position].id)
                startActivity(intent1)
            }
        })
        liv!!.setAdapter(adapter)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                // 自动加载更多时调用
                page++
                request(false)
            }
        })
    }

    /**
     * @param clear 为page == 1 时 为在第一页刷新时将集合数据clear
     */
    private fun request(clear: Boolean) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
        // shop_id comes from the "id" intent extra; all four values use the same key and IV from
        // Constant.
        val jiami_shop_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("page", jiami_page)
        params.put("type", jiami_type)
        params.put("shop_id", jiami_shop_id)
        val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_LIST, ShopBlogListResult::class.java, null, Response.Listener { response ->
            if (response.code == 1) {
                // Only the refresh from onResume clears, and only once the new page has arrived,
                // so a failed refresh keeps the old items.
                if (clear) {
                    array!!.clear()
                }
                array!!.addAll(response.list)
                // Passes false when the page held no items.
                liv!!.notifyLoadMoreSuccessful(response.list.size > 0)
            } else {
                Toast.makeText(this@MyShopBlogActivity, response.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            System.out.print("error " + error)
            Toast.makeText(this@MyShopBlogActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adds 0.5 before truncating to round; e.g. 195dp at density 1.5 gives 292.5 + 0.5 = 293.
        return (dpValue * scale + 0.5f).toInt()
    }

}
