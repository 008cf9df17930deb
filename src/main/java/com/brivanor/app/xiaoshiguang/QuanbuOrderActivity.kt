/*
 * Lists the shop's orders in four tabs, each with its own NiuRecycleView, adapter, item list and
 * page counter, all fed through one shared Volley queue. onCreate builds the queue, wires the
 * views in initView and then fires request1 through request4. Each request posts an encrypted
 * token, type and page to the same all-orders endpoint and appends the returned rows to its own
 * list. The four lists sit side by side horizontally, one screen width apart, and tapping a tab
 * header slides every list so the chosen one lands at x = 0 while only that tab's underline
 * indicator stays visible. Scrolling to the end of a list bumps its page and repeats its request,
 * tapping a row opens OrderDetailActivity with that row's order id, and onDestroy cancels whatever
 * is still pending.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.QuanbuOrderAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.MyDianpuEntity
import com.brivanor.app.xiaoshiguang.htttp.result.QuanbuOrderResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class QuanbuOrderActivity : Base2Activity(), View.OnClickListener {

    private var tool: MyToolBar? = null
    /**
     * Lists for tabs 1 to 4 in left-to-right order. After every header switch each one's x is (its
     * tab number minus the selected tab) times screenWidth, so with tab 2 selected liv1 sits at
     * -screenWidth, liv2 at 0, liv3 at screenWidth and liv4 at 2 * screenWidth.
     */
    private var liv1: NiuRecycleView? = null
    private var liv2: NiuRecycleView? = null
    private var liv3: NiuRecycleView? = null
    private var liv4: NiuRecycleView? = null
    /**
     * Each adapter is built in initView over the list of the same number and its list view, and is
     * handed the shared request queue.
     */
    private var adapter1: QuanbuOrderAdapter? = null
    private var adapter2: QuanbuOrderAdapter? = null
    private var adapter3: QuanbuOrderAdapter? = null
    private var adapter4: QuanbuOrderAdapter? = null
    /**
     * Created in onCreate before initView, because the adapters are constructed with mQueue!!; all
     * four requests go through it, and onDestroy cancels and stops it.
     */
    private var mQueue: RequestQueue? = null
    /**
     * 记录上次点击的类型
     */
    private var index = 1
    /**
     * Page each tab asked for last. It starts at 1, and onLoadMore increments it before calling
     * the request, so the second fetch for a tab sends page 2.
     */
    private var page1 = 1
    private var page2 = 1
    private var page3 = 1
    private var page4 = 1

    /**
     * These exact list objects are passed to the adapters; responses append into them and the row
     * click handlers index into them by adapter position, so each must stay the list its adapter
     * was built with.
     */
    private var array1: ArrayList<MyDianpuEntity>? = null
    private var array2: ArrayList<MyDianpuEntity>? = null
    private var array3: ArrayList<MyDianpuEntity>? = null
    private var array4: ArrayList<MyDianpuEntity>? = null


    /**
     * Set in initView from the default display's width before any list is positioned; it is 0
     * until then, and every x offset in onClick is a multiple of it.
     */
    var screenWidth: Int = 0

    /**
     * Handles the back button and the four tab headers. A header click does nothing when its tab
     * is already selected; otherwise it stores the new index, shows only that tab's indicator and
     * moves all four lists to their new columns.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
            // Tab 1 target layout: liv1 at 0, liv2 at screenWidth, liv3 at 2 * screenWidth, liv4
            // at 3 * screenWidth.
            R.id.rl_daishiyong ->
                //待使用
                if (index != 1) {
                    index = 1
                    findViewById<View>(R.id.view_daishiyong).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_daichuli).visibility = View.GONE
                    findViewById<View>(R.id.view_jinri).visibility = View.GONE
                    findViewById<View>(R.id.view_yiwancheng).visibility = View.GONE

                    // The first argument given to translateAnimation is the list's old x minus its
                    // new x. With screenWidth 1080, coming from tab 3, liv1 moves from -2160 to 0
                    // and gets -2160, the offset back to where it was.
                    var aci = liv1!!.x
                    liv1!!.x = 0f
                    var act =
                            AnimationTools.translateAnimation(aci, 0.0, 0.0, 0.0, 100)
                    liv1!!.startAnimation(act)

                    // Coming from tab 2, liv2 was at 0 and moves to 1080, so it gets 0 - 1080 =
                    // -1080.
                    aci = liv2!!.x
                    liv2!!.x = screenWidth.toFloat()
                    act = AnimationTools.translateAnimation(
                            aci - screenWidth,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv2!!.startAnimation(act)

                    aci = liv3!!.x
                    liv3!!.x = (2f * screenWidth)
                    act = AnimationTools.translateAnimation(
                            aci - screenWidth * 2,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv3!!.startAnimation(act)

                    // Here x is assigned after the animation starts, but aci was read first, so
                    // the offset is still old minus new: coming from tab 4, liv4 was at 0 and gets
                    // -3 * screenWidth.
                    aci = liv4!!.x
                    act = AnimationTools.translateAnimation(
                            aci - screenWidth * 3,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv4!!.startAnimation(act)
                    liv4!!.x = 3f * screenWidth.toFloat()
                }
            // Tab 2 target layout: liv1 at -screenWidth, liv2 at 0, liv3 at screenWidth, liv4 at 2
            // * screenWidth.
            R.id.rl_jinri -> {
                //今日
                if (index != 2) {
                    index = 2
                    findViewById<View>(R.id.view_daishiyong).visibility = View.GONE
                    findViewById<View>(R.id.view_daichuli).visibility = View.GONE
                    findViewById<View>(R.id.view_jinri).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_yiwancheng).visibility = View.GONE

                    // screenWidth + aci equals old x minus the new x of -screenWidth: from tab 1,
                    // liv1 was at 0, so with width 1080 it gets 1080.
                    var aci = liv1!!.x
                    liv1!!.x = -screenWidth.toFloat()
                    var act = AnimationTools.translateAnimation(
                            screenWidth + aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv1!!.startAnimation(act)

                    // liv2 ends at 0, so its offset is simply its old x.
                    aci = liv2!!.x
                    liv2!!.x = 0f
                    act = AnimationTools.translateAnimation(
                            aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv2!!.startAnimation(act)

                    aci = liv3!!.x
                    liv3!!.x = screenWidth.toFloat()
                    act = AnimationTools.translateAnimation(
                            aci - screenWidth,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv3!!.startAnimation(act)

                    // From tab 1, liv4 was at 3240 with width 1080, so it gets 3240 - 2160 = 1080
                    // before landing at 2160.
                    aci = liv4!!.x
                    act = AnimationTools.translateAnimation(
                            aci - screenWidth * 2,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv4!!.startAnimation(act)
                    liv4!!.x = 2.toFloat() * screenWidth.toFloat()

                }
            }
            // Tab 3 target layout: liv1 at -2 * screenWidth, liv2 at -screenWidth, liv3 at 0, liv4
            // at screenWidth.
            R.id.rl_daichuli -> {
                //待处理
                if (index != 3) {
                    index = 3
                    findViewById<View>(R.id.view_daishiyong).visibility = View.GONE
                    findViewById<View>(R.id.view_daichuli).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_jinri).visibility = View.GONE
                    findViewById<View>(R.id.view_yiwancheng).visibility = View.GONE

                    // From tab 1, liv1 was at 0, so with width 1080 it gets 2160 + 0 = 2160 and
                    // ends at -2160.
                    var aci = liv1!!.x
                    var act = AnimationTools.translateAnimation(
                            screenWidth * 2 + aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv1!!.startAnimation(act)
                    liv1!!.x = -screenWidth.toFloat() * 2

                    aci = liv2!!.x
                    act = AnimationTools.translateAnimation(
                            screenWidth + aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv2!!.startAnimation(act)
                    liv2!!.x = -screenWidth.toFloat()

                    // liv3 ends at 0, so its offset is just its old x, for example 2160 when
                    // coming from tab 1 with width 1080.
                    aci = liv3!!.x
                    act = AnimationTools.translateAnimation(
                            aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv3!!.startAnimation(act)
                    liv3!!.x = 0f


                    aci = liv4!!.x
                    act = AnimationTools.translateAnimation(
                            aci - screenWidth,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv4!!.startAnimation(act)
                    liv4!!.x = screenWidth.toFloat()

                }
            }
            // Tab 4 target layout: liv1 at -3 * screenWidth, liv2 at -2 * screenWidth, liv3 at
            // -screenWidth, liv4 at 0.
            R.id.rl_yiwancheng -> {
                //已完成
                if (index != 4) {
                    index = 4
                    findViewById<View>(R.id.view_daishiyong).visibility = View.GONE
                    findViewById<View>(R.id.view_daichuli).visibility = View.GONE
                    findViewById<View>(R.id.view_jinri).visibility = View.GONE
                    findViewById<View>(R.id.view_yiwancheng).visibility = View.VISIBLE


                    // From tab 2, liv1 was at -1080 with width 1080, so it gets 3240 - 1080 = 2160
                    // and lands at -3240.
                    var aci = liv1!!.x
                    var act = AnimationTools.translateAnimation(
                            screenWidth * 3 + aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv1!!.startAnimation(act)
                    liv1!!.x = -screenWidth.toFloat() * 3

                    aci = liv2!!.x
                    act = AnimationTools.translateAnimation(
                            screenWidth * 2 + aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv2!!.startAnimation(act)
                    liv2!!.x = -screenWidth.toFloat() * 2

                    aci = liv3!!.x
                    act = AnimationTools.translateAnimation(
                            screenWidth + aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv3!!.startAnimation(act)
                    liv3!!.x = -screenWidth.toFloat()


                    // liv4 ends at 0, so its offset equals its old x.
                    aci = liv4!!.x
                    act = AnimationTools.translateAnimation(
                            aci,
                            0.0,
                            0.0,
                            0.0,
                            100
                    )
                    liv4!!.startAnimation(act)
                    liv4!!.x = 0.toFloat()
                }
            }
        }
    }

    /**
     * The order matters: the layout must be set before initView looks up views, and the queue must
     * exist before initView builds the adapters around it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quanbu_order)
        mQueue = Volley.newRequestQueue(this)
        initView()
        // The requests run only after initView, because their callbacks append to the lists and
        // notify the list views it creates. All four tabs load page 1 up front, so switching tabs
        // never waits on a first fetch.
        request1()
        request2()
        request3()
        request4()
    }

    /**
     * Wires the toolbar, the header listeners, the four lists with their adapters, load-more and
     * row-click callbacks, and then applies the starting tab from the launching intent.
     */
    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool_quanbu)
        tool!!.set(
                R.mipmap.back,
                0,
                "订单"
        )
        // Routes the toolbar's left button to onClick, whose tool_ibtn_left branch finishes the
        // activity.
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        // Read before the lists are positioned below, since every starting x is a multiple of this
        // width.
        screenWidth = windowManager.defaultDisplay.width
        findViewById<RelativeLayout>(R.id.rl_daishiyong).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_jinri).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_daichuli).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_yiwancheng).setOnClickListener(this)

        array1 = ArrayList()
        array2 = ArrayList()
        array3 = ArrayList()
        array4 = ArrayList()

        // Starting layout with tab 1 selected: liv1 keeps its layout x and each following list
        // sits one more screen width to the right.
        liv1 = findViewById<NiuRecycleView>(R.id.liv_quanbu1)
        liv2 = findViewById<NiuRecycleView>(R.id.liv_quanbu2)
        liv2!!.x = screenWidth.toFloat()
        liv3 = findViewById<NiuRecycleView>(R.id.liv_quanbu3)
        liv3!!.x = (screenWidth * 2).toFloat()
        liv4 = findViewById<NiuRecycleView>(R.id.liv_quanbu4)
        liv4!!.x = (screenWidth * 3).toFloat()


        // Each list scrolls vertically; the horizontal movement between tabs comes only from
        // setting x.
        liv1!!.layoutManager =
                LinearLayoutManager(this@QuanbuOrderActivity, LinearLayoutManager.VERTICAL, false)
        liv2!!.layoutManager =
                LinearLayoutManager(this@QuanbuOrderActivity, LinearLayoutManager.VERTICAL, false)
        liv3!!.layoutManager =
                LinearLayoutManager(this@QuanbuOrderActivity, LinearLayoutManager.VERTICAL, false)
        liv4!!.layoutManager =
                LinearLayoutManager(this@QuanbuOrderActivity, LinearLayoutManager.VERTICAL, false)
        adapter1 = QuanbuOrderAdapter(this@QuanbuOrderActivity, array1!!, liv1!!, mQueue!!)
        adapter2 = QuanbuOrderAdapter(this@QuanbuOrderActivity, array2!!, liv2!!, mQueue!!)
        adapter3 = QuanbuOrderAdapter(this@QuanbuOrderActivity, array3!!, liv3!!, mQueue!!)
        adapter4 = QuanbuOrderAdapter(this@QuanbuOrderActivity, array4!!, liv4!!, mQueue!!)
        liv1!!.setAdapter(adapter1)
        liv2!!.setAdapter(adapter2)
        liv3!!.setAdapter(adapter3)
        liv4!!.setAdapter(adapter4)

        // Each load-more callback bumps only its own tab's page and then reissues that tab's
        // request, which reads the page when it builds its params.
        liv1!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page1++
                request1()
            }
        })
        liv2!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page2++
                request2()
            }
        })
        liv3!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page3++
                request3()
            }
        })
        liv4!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page4++
                request4()
            }
        })

        // The position indexes the same list the adapter displays, and that row's order_id is
        // passed to OrderDetailActivity as the "id" extra.
        adapter1!!.setListener(object : QuanbuOrderAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@QuanbuOrderActivity, OrderDetailActivity::class.java)
                intent.putExtra("id", array1!![position].order_id)
                startActivity(intent)
            }

        })
        adapter2!!.setListener(object : QuanbuOrderAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@QuanbuOrderActivity, OrderDetailActivity::class.java)
                intent.putExtra("id", array2!![position].order_id)
                startActivity(intent)
            }

        })
        adapter3!!.setListener(object : QuanbuOrderAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@QuanbuOrderActivity, OrderDetailActivity::class.java)
                intent.putExtra("id", array3!![position].order_id)
                startActivity(intent)
            }

        })
        adapter4!!.setListener(object : QuanbuOrderAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@QuanbuOrderActivity, OrderDetailActivity::class.java)
                intent.putExtra("id", array4!![position].order_id)
                startActivity(intent)
            }

        })

        // The caller can choose the starting tab through the "index" extra, which defaults to 1.
        // Branches 2 and 3 set the indicators and list positions to the same layout onClick
        // produces for that tab, and storing index means a tap on that header is ignored.
        index = getIntent().getIntExtra("index", 1)
        when (index) {
            2 -> {//今日
                findViewById<View>(R.id.view_daishiyong).visibility = View.GONE
                findViewById<View>(R.id.view_daichuli).visibility = View.GONE
                findViewById<View>(R.id.view_jinri).visibility = View.VISIBLE
                findViewById<View>(R.id.view_yiwancheng).visibility = View.GONE
                liv1!!.x = -screenWidth.toFloat()
                liv2!!.x = 0f
                liv3!!.x = screenWidth.toFloat()
                liv4!!.x = (screenWidth * 2).toFloat()
            }
            3 -> {//待处理
                findViewById<View>(R.id.view_daishiyong).visibility = View.GONE
                findViewById<View>(R.id.view_daichuli).visibility = View.VISIBLE
                findViewById<View>(R.id.view_jinri).visibility = View.GONE
                findViewById<View>(R.id.view_yiwancheng).visibility = View.GONE
                liv1!!.x = -screenWidth.toFloat() * 2
                liv2!!.x = -screenWidth.toFloat()
                liv3!!.x = 0f
                liv4!!.x = screenWidth.toFloat()
            }
        }
        // Called last, once every list, adapter and listener is in place.
        initData()
    }


    /**
     * Loads one page for tab 1. It reads the saved token, encrypts the token, page1 and the type
     * "1" with AesUtils using the app's key and IV, and posts them as form params to the
     * all-orders endpoint; the reply is parsed into QuanbuOrderResult. request2 to request4 differ
     * only in type, page counter, list and view.
     */
    private fun request1() {
        var params = HashMap<String, String>()

        val sp = getSharedPreferences(
                Constant.SP_USER,
                Context.MODE_PRIVATE
        ) // 拿到SharedPreferences对象
        // The token is read again on every call, so the next page uses whatever token is stored at
        // that moment.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(
                token,
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_page = AesUtils.encrypt(
                page1.toString(),
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_type = AesUtils.encrypt(
                "1",
                Constant.AES_KEY,
                Constant.AES_IV
        )
        // The server receives only the encrypted strings under these three keys.
        params["token"] = jiami_token
        params["type"] = jiami_type
        params["page"] = jiami_page
        val request5 =
                GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ALL_ORDER,
                        QuanbuOrderResult::class.java, null, Response.Listener { o ->
                    if (o.code == 1) {
                        // A code of 1 appends the page's rows to the adapter's list, then tells
                        // the list view whether the page had any rows, passing true only when at
                        // least one came back.
                        array1!!.addAll(o.list)
                        liv1!!.notifyLoadMoreSuccessful(o.list.size > 0)
                    } else {
                        // Any other code shows the server's res message as a short toast, and the
                        // list view is not notified.
                        Toast.makeText(
                                this@QuanbuOrderActivity,
                                o.res,
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                },
                        Response.ErrorListener { volleyError ->
                            print("error $volleyError")
                            // On a network or parse failure the error is printed and a long toast
                            // shows the check-network string.
                            Toast.makeText(
                                    this@QuanbuOrderActivity,
                                    getString(R.string.qingjianchawangluo),
                                    Toast.LENGTH_LONG
                            ).show()
                        })
        // The params are attached before the request is queued, because the queue may start
        // sending it as soon as it is added.
        request5!!.setParams(params)
        mQueue!!.add(request5)
    }

    /**
     * Same flow as request1 for tab 2: type "2", page2, array2 and liv2.
     */
    private fun request2() {
        var params = HashMap<String, String>()

        val sp = getSharedPreferences(
                Constant.SP_USER,
                Context.MODE_PRIVATE
        ) // 拿到SharedPreferences对象
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(
                token,
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_page = AesUtils.encrypt(
                page2.toString(),
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_type = AesUtils.encrypt(
                "2",
                Constant.AES_KEY,
                Constant.AES_IV
        )
        params["token"] = jiami_token
        params["type"] = jiami_type
        params["page"] = jiami_page
        val request5 =
                GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ALL_ORDER,
                        QuanbuOrderResult::class.java, null, Response.Listener { o ->
                    if (o.code == 1) {
                        // Rows go to tab 2's list, and liv2 gets the had-rows flag.
                        array2!!.addAll(o.list)
                        liv2!!.notifyLoadMoreSuccessful(o.list.size > 0)
                    } else {
                        Toast.makeText(
                                this@QuanbuOrderActivity,
                                o.res,
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                },
                        Response.ErrorListener { volleyError ->
                            print("error $volleyError")
                            Toast.makeText(
                                    this@QuanbuOrderActivity,
                                    getString(R.string.qingjianchawangluo),
                                    Toast.LENGTH_LONG
                            ).show()
                        })
        request5!!.setParams(params)
        mQueue!!.add(request5)
    }

    /**
     * Same flow as request1 for tab 3: type "3", page3, array3 and liv3.
     */
    private fun request3() {
        var params = HashMap<String, String>()

        val sp = getSharedPreferences(
                Constant.SP_USER,
                Context.MODE_PRIVATE
        ) // 拿到SharedPreferences对象
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(
                token,
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_page = AesUtils.encrypt(
                page3.toString(),
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_type = AesUtils.encrypt(
                "3",
                Constant.AES_KEY,
                Constant.AES_IV
        )
        params["token"] = jiami_token
        params["type"] = jiami_type
        params["page"] = jiami_page
        val request5 =
                GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ALL_ORDER,
                        QuanbuOrderResult::class.java, null, Response.Listener { o ->
                    if (o.code == 1) {
                        // Rows go to tab 3's list, and liv3 gets the had-rows flag.
                        array3!!.addAll(o.list)
                        liv3!!.notifyLoadMoreSuccessful(o.list.size > 0)
                    } else {
                        Toast.makeText(
                                this@QuanbuOrderActivity,
                                o.res,
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                },
                        Response.ErrorListener { volleyError ->
                            print("error $volleyError")
                            Toast.makeText(
                                    this@QuanbuOrderActivity,
                                    getString(R.string.qingjianchawangluo),
                                    Toast.LENGTH_LONG
                            ).show()
                        })
        request5!!.setParams(params)
        mQueue!!.add(request5)
    }

    /**
     * Same flow as request1 for tab 4: type "4", page4, array4 and liv4.
     */
    private fun request4() {
        var params = HashMap<String, String>()

        val sp = getSharedPreferences(
                Constant.SP_USER,
                Context.MODE_PRIVATE
        ) // 拿到SharedPreferences对象
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(
                token,
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_page = AesUtils.encrypt(
                page4.toString(),
                Constant.AES_KEY,
                Constant.AES_IV
        )
        val jiami_type = AesUtils.encrypt(
                "4",
                Constant.AES_KEY,
                Constant.AES_IV
        )
        params["token"] = jiami_token
        params["type"] = jiami_type
        params["page"] = jiami_page
        val request5 =
                GsonRequest(
                        Request.Method.POST,
                        HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ALL_ORDER,
                        QuanbuOrderResult::class.java, null, Response.Listener { o ->
                    if (o.code == 1) {
                        // Rows go to tab 4's list, and liv4 gets the had-rows flag.
                        array4!!.addAll(o.list)
                        liv4!!.notifyLoadMoreSuccessful(o.list.size > 0)
                    } else {
                        Toast.makeText(
                                this@QuanbuOrderActivity,
                                o.res,
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                },
                        Response.ErrorListener { volleyError ->
                            print("error $volleyError")
                            Toast.makeText(
                                    this@QuanbuOrderActivity,
                                    getString(R.string.qingjianchawangluo),
                                    Toast.LENGTH_LONG
                            ).show()
                        })
        request5!!.setParams(params)
        mQueue!!.add(request5)
    }

    private fun initData() {}

    /**
     * Cancels every queued request, since the filter matches all of them, and then stops the
     * queue. Volley does not deliver responses for cancelled requests, so no callback appends rows
     * or shows a toast after the activity is destroyed.
     */
    override fun onDestroy() {
        mQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mQueue?.stop()
        super.onDestroy()
    }
}
