/*
 * Shows the user's orders as five side-by-side lists, one per order type sent to the server as "1"
 * to "5". Each list has its own page counter, data list, adapter and view. onCreate creates the
 * Volley queue, then initView wires every view to its adapter, row-click handler and load-more
 * handler. onResume resets all pages to 1 and sends a replacing request for each list, while
 * reaching the end of a list raises that list's page and sends an appending request. The five tab
 * labels slide the lists sideways so the chosen one sits at x = 0 and the others sit whole screen
 * widths to either side.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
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
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

/**
 * The activity is itself the click listener for the toolbar's back button and all five tab labels,
 * so every tap is routed through the single onClick below.
 */
class MyOrderActivity : Base2Activity(),View.OnClickListener {
    private var tool:MyToolBar? = null
    /**
     * The five order lists. initView places liv1 at x = 0 and each later list one screen width
     * further right.
     */
    private var liv1:NiuRecycleView?=null
    private var liv2:NiuRecycleView?=null
    private var liv3:NiuRecycleView?=null
    private var liv4:NiuRecycleView?=null
    private var liv5:NiuRecycleView?=null

    /**
     * Next page to ask for, one counter per list. onResume resets it to 1, and load-more raises it
     * by one before sending, so the first scroll to the end asks for page 2.
     */
    private var page1 = 1
    private var page2 = 1
    private var page3 = 1
    private var page4 = 1
    private var page5 = 1
    /**
     * Backing data, one list per view. The same instance is handed to the matching adapter and
     * read by its row-click handler, so responses are cleared or added into it in place and never
     * replaced by a new list.
     */
    private var array1:ArrayList<MyOrderEntity>?=null
    private var array2:ArrayList<MyOrderEntity>?=null
    private var array3:ArrayList<MyOrderEntity>?=null
    private var array4:ArrayList<MyOrderEntity>?=null
    private var array5:ArrayList<MyOrderEntity>?=null
    /**
     * Built in initView, one per list, each over its own array and view and all sharing mQueue.
     */
    private var adapter1: MyOrderAdapter?=null
    private var adapter2: MyOrderAdapter?=null
    private var adapter3: MyOrderAdapter?=null
    private var adapter4: MyOrderAdapter?=null
    private var adapter5: MyOrderAdapter?=null
    /**
     * Display width in pixels, read once in initView. Every tab position and animation offset is a
     * whole multiple of it.
     */
    var screenWidth = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        // The queue must exist before initView runs, because every adapter is built with mQueue!!
        // and would throw if it were still null.
        mQueue = Volley.newRequestQueue(this)
        initView()

    }
    /**
     * Shared by the five adapters and the five request methods. It is assigned in onCreate before
     * anything reads it.
     */
    private var mQueue: RequestQueue?=null
    private fun initView(){
        //得到屏幕宽度
        val wm1 = this
                .windowManager
        screenWidth = wm1.defaultDisplay.width
        // The lists are created before the adapters below take them with !!.
        array1 = ArrayList()
        array2 = ArrayList()
        array3 = ArrayList()
        array4 = ArrayList()
        array5 = ArrayList()
        tool=findViewById(R.id.tool_order)
        tool!!.set(R.mipmap.back,0,"订单")
        // The back button and the five tab labels all route to this activity's onClick.
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_quanbu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_daiyong).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_daipingjia).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tuikuan).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_yiwancheng).setOnClickListener(this)
        liv1=findViewById(R.id.liv_order1)
        liv2=findViewById(R.id.liv_order2)
        liv3=findViewById(R.id.liv_order3)
        liv4=findViewById(R.id.liv_order4)
        liv5=findViewById(R.id.liv_order5)
        adapter1= MyOrderAdapter(this,array1!!,liv1!!,mQueue!!,false)
        adapter2= MyOrderAdapter(this,array2!!,liv2!!,mQueue!!,false)
        adapter3= MyOrderAdapter(this,array3!!,liv3!!,mQueue!!,false)
        adapter4= MyOrderAdapter(this,array4!!,liv4!!,mQueue!!,false)
        adapter5= MyOrderAdapter(this,array5!!,liv5!!,mQueue!!,false)
        // Each handler opens the detail screen with the order_id of the tapped row. It indexes the
        // same list its adapter was given, so position N maps to element N of that list.
        adapter1!!.setListener(object : MyOrderAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                var intent = Intent(this@MyOrderActivity,MyOrderDetailActivity::class.java)
                intent.putExtra("id",array1!![position].order_id)
                startActivity(intent)
            }
        })
        adapter2!!.setListener(object : MyOrderAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                var intent = Intent(this@MyOrderActivity,MyOrderDetailActivity::class.java)
                intent.putExtra("id",array2!![position].order_id)
                startActivity(intent)
            }
        })
        adapter3!!.setListener(object : MyOrderAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                var intent = Intent(this@MyOrderActivity,MyOrderDetailActivity::class.java)
                intent.putExtra("id",array3!![position].order_id)
                startActivity(intent)
            }
        })
        adapter4!!.setListener(object : MyOrderAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                var intent = Intent(this@MyOrderActivity,MyOrderDetailActivity::class.java)
                intent.putExtra("id",array4!![position].order_id)
                startActivity(intent)
            }
        })
        adapter5!!.setListener(object : MyOrderAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                var intent = Intent(this@MyOrderActivity,MyOrderDetailActivity::class.java)
                intent.putExtra("id",array5!![position].order_id)
                startActivity(intent)
            }
        })
        // Every list scrolls vertically; the sideways movement comes only from changing x in
        // onClick.
        liv1!!.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        liv2!!.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        liv3!!.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        liv4!!.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        liv5!!.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        liv1!!.adapter = adapter1
        liv2!!.adapter = adapter2
        liv3!!.adapter = adapter3
        liv4!!.adapter = adapter4
        liv5!!.adapter = adapter5
        // Starting layout for the first tab. With a 1080-pixel width, liv2 to liv5 sit at 1080,
        // 2160, 3240 and 4320, off screen to the right, which matches the positions the tv_quanbu
        // branch of onClick sets.
        liv2!!.x = screenWidth.toFloat()
        liv3!!.x = (screenWidth*2).toFloat()
        liv4!!.x = (screenWidth*3).toFloat()
        liv5!!.x = (screenWidth*4).toFloat()
        // The page is raised first, so request1 sends the next page number; clear false makes its
        // reply append rather than replace.
        liv1!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
                page1++
                request1(false)
            }
        })
        // The other four lists page the same way, each on its own counter, so scrolling one list
        // never changes another list's page.
        liv2!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
                page2++
                request2(false)
            }
        })
        liv3!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
                page3++
                request3(false)
            }
        })
        liv4!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
                page4++
                request4(false)
            }
        })
        liv5!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
                page5++
                request5(false)
            }
        })
    }
    /**
     * Each tab branch moves list i to (i minus chosen tab) times screenWidth, then animates it
     * using the displacement old x minus new x, so all five slide together whichever tab was shown
     * before. For example, with screenWidth 1080 and the start layout, tapping tv_daiyong moves
     * liv1 from 0 to -1080 with offset 1080, and liv3 from 2160 to 1080 with offset 1080.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tv_quanbu -> {//全部
                // The old x is read before x is overwritten. Here the offset is the old x minus 0.
                var transX1 = liv1!!.x
                liv1!!.x = 0f
                liv1!!.startAnimation(AnimationTools.translateAnimation(transX1, 0.0, 0.0, 0.0,100))
                var transX2 = liv2!!.x
                liv2!!.x = (screenWidth).toFloat()
                liv2!!.startAnimation(AnimationTools.translateAnimation(transX2 - screenWidth, 0.0, 0.0, 0.0,100))
                var transX3 = liv3!!.x
                liv3!!.x = (screenWidth*2).toFloat()
                liv3!!.startAnimation(AnimationTools.translateAnimation(transX3 - screenWidth*2, 0.0, 0.0, 0.0,100))
                var transX4 = liv4!!.x
                // The old x is captured first, so starting the animation before assigning x gives
                // the same offset as the assign-then-animate order used above.
                liv4!!.startAnimation(AnimationTools.translateAnimation(transX4 - screenWidth*3, 0.0, 0.0, 0.0,100))
                liv4!!.x = (screenWidth*3).toFloat()
                var transX5 = liv5!!.x
                liv5!!.startAnimation(AnimationTools.translateAnimation(transX5 - screenWidth*4, 0.0, 0.0, 0.0,100))
                liv5!!.x = (screenWidth*4).toFloat()
            }
            // Second tab: liv2 goes to 0, liv1 moves one width left, and liv3 to liv5 sit one to
            // three widths right.
            R.id.tv_daiyong -> {//待用
                var transX1 = liv1!!.x
                liv1!!.x = (-screenWidth).toFloat()
                liv1!!.startAnimation(AnimationTools.translateAnimation(transX1 + screenWidth, 0.0, 0.0, 0.0,100))
                var transX2 = liv2!!.x
                liv2!!.x = 0f
                liv2!!.startAnimation(AnimationTools.translateAnimation(transX2, 0.0, 0.0, 0.0,100))
                var transX3 = liv3!!.x
                liv3!!.x = (screenWidth).toFloat()
                liv3!!.startAnimation(AnimationTools.translateAnimation(transX3 - screenWidth, 0.0, 0.0, 0.0,100))
                var transX4 = liv4!!.x
                liv4!!.startAnimation(AnimationTools.translateAnimation(transX4 - screenWidth*2, 0.0, 0.0, 0.0,100))
                liv4!!.x = (screenWidth*2).toFloat()
                var transX5 = liv5!!.x
                liv5!!.startAnimation(AnimationTools.translateAnimation(transX5 - screenWidth*3, 0.0, 0.0, 0.0,100))
                liv5!!.x = (screenWidth*3).toFloat()
            }
            // Third tab: liv3 goes to 0, with liv1 and liv2 two and one widths left and liv4 and
            // liv5 one and two widths right.
            R.id.tv_daipingjia -> {//待评价
                var transX1 = liv1!!.x
                liv1!!.x = (-screenWidth*2).toFloat()
                liv1!!.startAnimation(AnimationTools.translateAnimation(transX1 + screenWidth*2, 0.0, 0.0, 0.0,100))
                var transX2 = liv2!!.x
                liv2!!.x = (-screenWidth).toFloat()
                liv2!!.startAnimation(AnimationTools.translateAnimation(transX2 + screenWidth, 0.0, 0.0, 0.0,100))
                var transX3 = liv3!!.x
                liv3!!.x = 0f
                liv3!!.startAnimation(AnimationTools.translateAnimation(transX3, 0.0, 0.0, 0.0,100))
                var transX4 = liv4!!.x
                liv4!!.startAnimation(AnimationTools.translateAnimation(transX4 - screenWidth, 0.0, 0.0, 0.0,100))
                liv4!!.x = (screenWidth).toFloat()
                var transX5 = liv5!!.x
                liv5!!.startAnimation(AnimationTools.translateAnimation(transX5 - screenWidth*2, 0.0, 0.0, 0.0,100))
                liv5!!.x = (screenWidth*2).toFloat()
            }
            // Fourth tab: liv4 goes to 0, liv1 to liv3 go three, two and one widths left, and liv5
            // sits one width right.
            R.id.tv_tuikuan -> {//退款
                var transX1 = liv1!!.x
                liv1!!.x = (-screenWidth*3).toFloat()
                liv1!!.startAnimation(AnimationTools.translateAnimation(transX1 + screenWidth*3, 0.0, 0.0, 0.0,100))
                var transX2 = liv2!!.x
                liv2!!.x = (-screenWidth*2).toFloat()
                liv2!!.startAnimation(AnimationTools.translateAnimation(transX2 + screenWidth*2, 0.0, 0.0, 0.0,100))
                var transX3 = liv3!!.x
                liv3!!.x = (-screenWidth).toFloat()
                liv3!!.startAnimation(AnimationTools.translateAnimation(transX3 + screenWidth, 0.0, 0.0, 0.0,100))
                var transX4 = liv4!!.x
                liv4!!.startAnimation(AnimationTools.translateAnimation(transX4, 0.0, 0.0, 0.0,100))
                liv4!!.x = 0f
                var transX5 = liv5!!.x
                liv5!!.startAnimation(AnimationTools.translateAnimation(transX5 - screenWidth, 0.0, 0.0, 0.0,100))
                liv5!!.x = (screenWidth).toFloat()
            }
            // Last tab: every other list is pushed left, with liv1 furthest at four widths. Coming
            // from the second tab, liv1 goes from -1080 to -4320, so its offset is -1080 + 4320 =
            // 3240.
            R.id.tv_yiwancheng -> {//已完成
                var transX1 = liv1!!.x
                liv1!!.x = (-screenWidth*4).toFloat()
                liv1!!.startAnimation(AnimationTools.translateAnimation(transX1 + screenWidth*4, 0.0, 0.0, 0.0,100))
                var transX2 = liv2!!.x
                liv2!!.x = (-screenWidth*3).toFloat()
                liv2!!.startAnimation(AnimationTools.translateAnimation(transX2 + screenWidth*3, 0.0, 0.0, 0.0,100))
                var transX3 = liv3!!.x
                liv3!!.x = (-screenWidth*2).toFloat()
                liv3!!.startAnimation(AnimationTools.translateAnimation(transX3 + screenWidth*2, 0.0, 0.0, 0.0,100))
                var transX4 = liv4!!.x
                liv4!!.startAnimation(AnimationTools.translateAnimation(transX4 + screenWidth, 0.0, 0.0, 0.0,100))
                liv4!!.x = (-screenWidth).toFloat()
                var transX5 = liv5!!.x
                liv5!!.startAnimation(AnimationTools.translateAnimation(transX5, 0.0, 0.0, 0.0,100))
                liv5!!.x = 0f
            }
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, for example back from the detail
     * screen, so all lists reload from page 1. clear true makes each reply replace its list rather
     * than append.
     */
    override fun onResume() {
        super.onResume()
        page1 = 1
        page2 = 1
        page3 = 1
        page4 = 1
        page5 = 1
        // The five requests are queued together and their replies may arrive in any order. Each
        // reply touches only its own list and view.
        request1(true)
        request2(true)
        request3(true)
        request4(true)
        request5(true)
    }
    /**
     * Builds a POST to the order-list endpoint for type "1" and queues it. The stored token, the
     * type and page1 are each encrypted separately with the same AES key and IV.
     */
    private fun request1(clear:Boolean){
        var params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // The token is read from shared preferences on every call, so a token saved since the last
        // request is the one that gets used.
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("1", Constant.AES_KEY, Constant.AES_IV)
        // page1 is read when the request is built, so after load-more it already holds the raised
        // value.
        val jiami_page = AesUtils.encrypt(page1.toString(), Constant.AES_KEY, Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("type",jiami_type)
        params.put("page",jiami_page)
        // The reply body is parsed into MyOrderListResult, and the listener below runs once the
        // network reply arrives.
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_LIST, MyOrderListResult::class.java    , null,
                Response.Listener {
                    // Only code 1 counts as success. Any other code shows the server's res text
                    // and leaves array1 as it was.
                    if (it.code==1){
                        // Because the clear happens inside the reply, the old rows stay in array1
                        // until the new page has actually arrived.
                        if (clear){
                            array1!!.clear()
                        }
                        array1!!.addAll(it.list)
                        // Called after the rows are added. It passes true when the page had rows
                        // and false when it came back empty.
                        liv1!!.notifyLoadMoreSuccessful(it.list.size>0)
                    }else{
                        Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
            print("error " + error)
            // A network or parse failure leaves the list untouched and only shows a long toast.
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        // The encrypted fields are attached before the request is added to the queue.
        request.setParams(params)
        mQueue!!.add(request)
    }
    /**
     * Same flow as request1, but for type "2", page2, array2 and liv2.
     */
    private fun request2(clear:Boolean){
        var params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The type code is the only request field that differs from request1 besides the page
        // counter.
        val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page2.toString(), Constant.AES_KEY, Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("type",jiami_type)
        params.put("page",jiami_page)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_LIST, MyOrderListResult::class.java    , null,
                Response.Listener {
                    // Success is again only code 1; any other code shows res and keeps array2
                    // unchanged.
                    if (it.code==1){
                        if (clear){
                            array2!!.clear()
                        }
                        array2!!.addAll(it.list)
                        liv2!!.notifyLoadMoreSuccessful(it.list.size>0)
                    }else{
                        Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }
    /**
     * Same flow as request1, but for type "3", page3, array3 and liv3.
     */
    private fun request3(clear:Boolean){
        var params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("3", Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page3.toString(), Constant.AES_KEY, Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("type",jiami_type)
        params.put("page",jiami_page)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_LIST, MyOrderListResult::class.java    , null,
                Response.Listener {
                    // A clearing reply empties array3 only after success, so a failed refresh
                    // keeps the previous rows.
                    if (it.code==1){
                        if (clear){
                            array3!!.clear()
                        }
                        array3!!.addAll(it.list)
                        liv3!!.notifyLoadMoreSuccessful(it.list.size>0)
                    }else{
                        Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }
    /**
     * Same flow as request1, but for type "4", page4, array4 and liv4.
     */
    private fun request4(clear:Boolean){
        var params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("4", Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page4.toString(), Constant.AES_KEY, Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("type",jiami_type)
        params.put("page",jiami_page)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_LIST, MyOrderListResult::class.java    , null,
                Response.Listener {
                    if (it.code==1){
                        if (clear){
                            array4!!.clear()
                        }
                        array4!!.addAll(it.list)
                        // Reports whether this page of type "4" brought any rows.
                        liv4!!.notifyLoadMoreSuccessful(it.list.size>0)
                    }else{
                        Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }
    /**
     * Same flow as request1, but for type "5", page5, array5 and liv5.
     */
    private fun request5(clear:Boolean){
        var params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("5", Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page5.toString(), Constant.AES_KEY, Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("type",jiami_type)
        params.put("page",jiami_page)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_LIST, MyOrderListResult::class.java    , null,
                Response.Listener {
                    if (it.code==1){
                        if (clear){
                            array5!!.clear()
                        }
                        array5!!.addAll(it.list)
                        // An empty page passes false here, the same signal the other four lists
                        // send.
                        liv5!!.notifyLoadMoreSuccessful(it.list.size>0)
                    }else{
                        Toast.makeText(this,it.res,Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        // The request shares mQueue with the other four lists and the adapters.
        mQueue!!.add(request)
    }
}
