/*
 * Shows a shop screen: a toolbar and a header of shop counts above a paged list of orders, all
 * fetched by POST through Volley. onCreate sets up the status bar, the scroll threshold, the queue
 * and the views, then requests page 1 with first set to true. Only that first response fills the
 * header, the toolbar title and the logo, while every successful response appends orders to the
 * array that the adapter reads. Load-more raises page before requesting, and the failure paths
 * lower it again. Scrolling fades view_alpha in, and header and toolbar taps route through onClick
 * to other screens.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.adapter.QuanbuOrderAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.MyDianpuEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyDianpuResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * 个人店铺
 */
class MyDianpuActivity : Base2Activity(), View.OnClickListener {

    /**
     * Backing list shared by reference with the adapter. Responses append to it and item clicks
     * index into it, so it must be created before the adapter and never replaced afterwards.
     */
    private var array: ArrayList<MyDianpuEntity>? = null
    /**
     * Created in onCreate before initView, because the adapter and every request need it. It is
     * stopped in onDestroy.
     */
    private var mQueue: RequestQueue? = null
    private var adapter: QuanbuOrderAdapter? = null
    /**
     * Page number sent with each request. It starts at 1, is incremented before a load-more
     * request and is decremented when that request fails.
     */
    private var page: Int = 1
    private var liv: NiuRecycleView? = null
    private var view_alpha: View? = null
    /**
     * Scroll distance in pixels at which view_alpha reaches full opacity. It is set to 80 dp in
     * onCreate.
     */
    private var scrollKey: Int = 0
    private var tool: MyToolBar? = null
    private var head: View? = null

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_dianpu)

        // The fullscreen layout flags and the status bar colour are applied only on API 21 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = Color.parseColor("#0AAFBC")
        }

        // At a density of 2.0, dp2px gives 80 × 2 + 0.5 = 160.5, which truncates to 160 px.
        scrollKey = dp2px(80f)
        mQueue = Volley.newRequestQueue(this)
        initView()

        // This is the only call with first set to true, so it is the only one that fills the
        // header.
        request(true)
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        mQueue?.stop()
        super.onDestroy()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initView() {
        // Created first because the adapter constructor below takes this same instance.
        array = ArrayList()

        tool = findViewById(R.id.tool_mydianpu) as MyToolBar
        // The title starts as the "name" extra and is replaced by shop_name once the first
        // response succeeds.
        tool!!.set(R.mipmap.store_back, R.mipmap.shoping_set,
                intent.getStringExtra("name"))
        tool!!.findViewById<TextView>(R.id.txt_title)
                .setTextColor(Color.WHITE)
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left)
                .setOnClickListener(this)
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_right)
                .setOnClickListener(this)
        // The toolbar background is made fully transparent, and view_alpha starts at alpha 0. Only
        // the scroll listener raises it.
        tool!!.findViewById<RelativeLayout>(R.id.rl_tool_parent)
                .setBackgroundColor(0x00000000)
        view_alpha = findViewById(R.id.view_alpha)
        view_alpha!!.alpha = 0f

        liv = findViewById(R.id.liv_mydianpu) as NiuRecycleView
        adapter = QuanbuOrderAdapter(this, array!!, liv!!, mQueue!!)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter

        // Inflated with liv as the parent for layout params but not attached, because
        // addHeaderView adds it.
        head = LayoutInflater.from(this).inflate(
                R.layout.head_my_dianpu, liv, false)
        head!!.findViewById<LinearLayout>(R.id.ll_quanbu).setOnClickListener(this)
        head!!.findViewById<LinearLayout>(R.id.ll_xiangmu).setOnClickListener(this)
        head!!.findViewById<LinearLayout>(R.id.ll_dongtai).setOnClickListener(this)
        head!!.findViewById<LinearLayout>(R.id.ll_qianbao).setOnClickListener(this)
        head!!.findViewById<RelativeLayout>(R.id.rl_daishiyong).setOnClickListener(this)
        head!!.findViewById<RelativeLayout>(R.id.rl_daichuli).setOnClickListener(this)
        head!!.findViewById<RelativeLayout>(R.id.rl_jinri).setOnClickListener(this)
        liv!!.addHeaderView(head)

        adapter!!.setListener(object : QuanbuOrderAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(v: View, position: Int) {
                val intent = Intent(this@MyDianpuActivity,
                        OrderDetailActivity::class.java)
                // The clicked position is used directly as an index into array.
                intent.putExtra("id", array!![position].order_id)
                startActivity(intent)
            }
        })

        // Each load-more request asks for the next page. The failure paths in request undo the
        // increment so the same page can be asked for again.
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page++
                request(false)
            }
        })
        // Registered only on API 23 and above, where View.OnScrollChangeListener exists. On older
        // versions the overlay keeps alpha 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) liv!!.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // 根据第一个可见条目估算滚动距离，渐变标题栏背景
                val manager = liv!!.layoutManager as LinearLayoutManager
                val position = manager.findFirstVisibleItemPosition()
                val firstVisiableChildView = manager.findViewByPosition(position)!!
                val itemHeight = firstVisiableChildView.height
                // Estimates the scrolled distance as if every item above had the height of the
                // first visible one. For example, with position 2, height 300 and top -50, the
                // result is 2 × 300 + 50 = 650 px.
                val havaScrollY = position * itemHeight - firstVisiableChildView.top
                // With scrollKey at 160, a distance of 650 gives full alpha, while 80 gives 80 /
                // 160 = 0.5.
                if (havaScrollY > scrollKey) {
                    view_alpha!!.alpha = 1f
                } else {
                    view_alpha!!.alpha = havaScrollY.toFloat() / scrollKey.toFloat()
                }
            }
        })
    }


    /**
     * The token and the page both pass through AesUtils.encrypt with the shared key and IV. The
     * flag first decides whether the response also fills the header.
     */
    private fun request(first: Boolean) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("page", jiami_page)

        val request = GsonRequest<MyDianpuResult>(Request.Method.POST.toInt(),
                HttpAddress.ADDRESS + HttpAddress.METHOD_MY_SHOP_DETAIL,
                MyDianpuResult::class.java, null, object : Response.Listener<MyDianpuResult> {
            override fun onResponse(response: MyDianpuResult?) {
                // A code of 1 is treated as success.
                if (response!!.code == 1) {
                    if (first) {
                        // The logo is loaded only while the activity is alive, since the response
                        // can arrive after it has been destroyed.
                        if (!isDestroyed)
                            Glide.with(this@MyDianpuActivity)
                                    .load(response.list.logo)
                                    .bitmapTransform(CropCircleTransformation(this@MyDianpuActivity))
                                    .into(head!!.findViewById(R.id.iv_head) as ImageView)
                        tool!!.setTitle(response.list.shop_name)
                        (head!!.findViewById(R.id.tv_daishiyong_num)
                                as TextView).setText(response.list.use_count.toString())
                        (head!!.findViewById(R.id.tv_jinri_num)
                                as TextView).setText(response.list.today_success_count.toString())
                        (head!!.findViewById(R.id.tv_daichuli_num)
                                as TextView).setText(response.list.chuli_count.toString())
                        // The red marker is shown when use_count is above zero. Nothing here hides
                        // it again.
                        if (response.list.use_count > 0) {
                            head!!.findViewById<View>(R.id.view_red).visibility = View.VISIBLE
                        }
                        // When is_open is 0, tv_dayang is shown and wired to onClick, which opens
                        // the same edit screen as the toolbar's right button.
                        if (response.list.is_open == 0) {
                            head!!.findViewById<TextView>(R.id.tv_dayang)
                                    .visibility = View.VISIBLE
                            head!!.findViewById<TextView>(R.id.tv_dayang)
                                    .setOnClickListener(this@MyDianpuActivity)
                        }
                    }

                    // Appends to the shared array without clearing it, so each page follows the
                    // previous ones.
                    array!!.addAll(response.list.order_list)
                    // Passes whether this page returned any orders; an empty order_list passes
                    // false.
                    liv!!.notifyLoadMoreSuccessful(response.list.order_list.size > 0)
                } else {
                    // Any code other than 1 shows the server's res text instead of adding to the
                    // list.
                    if (!first) {
                        // Only a load-more request changed page, so only that path rolls it back.
                        // The first request leaves page at 1.
                        page--
                        liv!!.notifyLoadMoreSuccessful(true)
                    }
                    Toast.makeText(this@MyDianpuActivity, response.res, Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                print("error $error")
                // The rollback matches the non-success branch: a failed load-more restores page
                // before the long toast appears.
                if (!first) {
                    page--
                    liv!!.notifyLoadMoreSuccessful(true)
                }
                Toast.makeText(this@MyDianpuActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })

        // Parameters are attached before queueing; both listeners run later, when Volley delivers
        // the result.
        request.setParams(params)
        mQueue!!.add(request)
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel. For example, 80 dp at a density of 1.5 gives
        // 120.5, which becomes 120.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onClick(v: View?) {
        // Dispatches on the view id. The v!! assertion means a null view throws.
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            // Opens TianXieActivity for result with "xiugai" set and this screen's "id" extra,
            // using request code 1001. The tv_dayang branch does the same.
            R.id.tool_ibtn_right -> {
                val intent = Intent(this, TianXieActivity::class.java)
                intent.putExtra("xiugai", true)
                intent.putExtra("id", getIntent().getStringExtra("id"))
                startActivityForResult(intent, 1001)
            }
            R.id.ll_quanbu -> {
                val intent = Intent(this, QuanbuOrderActivity::class.java)
                startActivity(intent)
            }
            R.id.ll_xiangmu -> {
                val intent = Intent(this, ServiceManageActivity::class.java)
                intent.putExtra("id", getIntent().getStringExtra("id"))
                startActivity(intent)
            }
            R.id.ll_dongtai -> {
                val intent = Intent(this, MyShopBlogActivity::class.java)
                intent.putExtra("id", getIntent().getStringExtra("id"))
                intent.putExtra("mine", true)
                startActivity(intent)
            }
            R.id.ll_qianbao -> {
                val intent = Intent(this, MyWalletActivity::class.java)
                startActivity(intent)
            }
            // Opens the order screen without an "index" extra, the same as ll_quanbu. The two
            // branches below pass index 3 and index 2.
            R.id.rl_daishiyong -> {
                val intent = Intent(this, QuanbuOrderActivity::class.java)
                startActivity(intent)
            }
            R.id.rl_daichuli -> {
                val intent = Intent(this, QuanbuOrderActivity::class.java)
                intent.putExtra("index", 3)
                startActivity(intent)
            }
            R.id.rl_jinri -> {
                val intent = Intent(this, QuanbuOrderActivity::class.java)
                intent.putExtra("index", 2)
                startActivity(intent)
            }
            R.id.tv_dayang -> {
                val intent = Intent(this, TianXieActivity::class.java)
                intent.putExtra("xiugai", true)
                intent.putExtra("id", getIntent().getStringExtra("id"))
                startActivityForResult(intent, 1001)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 刷新列表
     */
    private fun initData() {
        // Redraws the list from array's current contents and passes true to
        // notifyLoadMoreSuccessful.
        adapter!!.notifyDataSetChanged()
        liv!!.notifyLoadMoreSuccessful(true)
    }
}
