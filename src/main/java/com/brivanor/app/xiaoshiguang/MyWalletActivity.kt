/*
 * Shows a wallet screen: a RecyclerView whose inflated header holds the balance, the unsettled
 * amount and two tab toggles, followed by a paged list of log entries fetched by POST. Every load
 * goes through request1, which encrypts the saved token, the current page and the type with
 * AesUtils and queues a GsonRequest on this activity's Volley queue. On success the response fills
 * the header and either replaces or extends the shared array that the adapter reads. Tab clicks
 * and a RESULT_OK return from the card screen reset page to 1 and reload with clearing, while
 * load-more increments page and appends. initView must run before request1, because the response
 * handler dereferences head, array and liv.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.WalletAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.WalletEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyWalletResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

class MyWalletActivity : Base2Activity(), View.OnClickListener {

    private var adapter: WalletAdapter? = null
    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    private var liv: NiuRecycleView? = null
    private var array: ArrayList<WalletEntity>? = null
    private var head: View? = null
    /**
     * Fade threshold in pixels, set to 40dp in onCreate; the toolbar is fully transparent below it
     * and fully opaque beyond twice its value.
     */
    private var scrollKey = 0
    /**
     * One-based page sent with each request; it is reset to 1 before every clearing reload and
     * incremented before every appending load.
     */
    private var page = 1
    private var type = 1    //1:所有  2:提现
    /**
     * Balance string from the last successful response, passed to the card screen as the "money"
     * extra; it stays empty until a load succeeds.
     */
    private var money = ""

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left, R.id.img_back -> finish()

            R.id.ll_suoyou -> {
                (head!!.findViewById(R.id.line1) as View).visibility = View.VISIBLE
                (head!!.findViewById(R.id.line2) as View).visibility = View.INVISIBLE
                // Switching tab reloads from page 1 with clearing, so entries of the previous type
                // are not mixed into the new list.
                type = 1
                page = 1
                request1(true)
            }

            R.id.ll_tixian -> {
                (head!!.findViewById(R.id.line1) as View).visibility = View.INVISIBLE
                (head!!.findViewById(R.id.line2) as View).visibility = View.VISIBLE
                type = 2
                page = 1
                request1(true)
            }

            R.id.ll_weijiesuan -> {          //未结算金额布局
                val intent2 = Intent(this@MyWalletActivity, MyUnOrderActivity::class.java)   //进入未结算订单列表
                startActivity(intent2)
            }

            R.id.tv_chongzhi -> {
                val intent2 = Intent(this@MyWalletActivity, ChongzhiActivity::class.java)  //充值界面
                startActivity(intent2)
            }

            R.id.tv_tixian -> {
                val intent2 = Intent(this@MyWalletActivity, TianjiakaActivity::class.java)
                intent2.putExtra("money", money)
                // Request code 401 is matched in onActivityResult so that the balance and list are
                // refreshed after that screen returns.
                startActivityForResult(intent2, 401)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK combined with request code 401 triggers a reload; any other result just
        // falls through to super.
        when (resultCode) {
            Activity.RESULT_OK ->
                when (requestCode) {
                    401 -> {    //添加银行卡
                        page = 1
                        request1(true)
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        scrollKey = dp2px(40f)
        // The queue belongs to this activity and is stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request1(true)
    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * With clear true the response replaces the list, which is used for the first load and for
     * reloads; with false it is appended, which is used by load-more.
     */
    private fun request1(
        clear: Boolean  //true:清空数组    false:不清空数组
    ) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // A missing token falls back to the default value, which is still encrypted and sent.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt(type.toString(), Constant.AES_KEY, Constant.AES_IV)

        params["token"] = jiami_token
        params["page"] = jiami_page
        params["type"] = jiami_type

        val request2 = GsonRequest(
                Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_MY_WALLET,
                MyWalletResult::class.java,
                null,
                Response.Listener {
                    // Code 1 means success; any other code shows the server's res text as a toast
                    // and leaves the header and list unchanged.
                    if (it.code == 1) {
                        money = it.list.money
                        (head!!.findViewById(R.id.tv_yue) as TextView).text = it.list.money
                        (head!!.findViewById(R.id.tv_weijiesuan) as TextView).text = it.list.account_money + "元"

                        //清空数组
                        if (clear) array!!.clear()
                        //添加到数组
                        array!!.addAll(it.list.log_list)
                        //刷新列表
                        liv!!.notifyLoadMoreSuccessful(it.list.log_list.size > 0)
                    } else Toast.makeText(this@MyWalletActivity, it.res, Toast.LENGTH_SHORT).show()
                },
                Response.ErrorListener {
                    // A network or parse failure only shows a toast; page is not changed here.
                    Toast.makeText(this@MyWalletActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request2.params = params
        mQueue!!.add(request2)
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Rounds to the nearest pixel, e.g. 40dp at density 2.0 gives 40*2+0.5 = 80.5, which
        // truncates to 80.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun initView() {
        tool = findViewById(R.id.tool_wallet)
        tool!!.set(R.mipmap.back, 0, "我的钱包")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        array = ArrayList()
        adapter = WalletAdapter(this, array!!)
        liv = findViewById(R.id.liv_wallet)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
        // The header is inflated against the list for its layout params but not attached to it; it
        // is added through addHeaderView instead.
        head = LayoutInflater.from(this).inflate(R.layout.head_mywallet, liv!!, false)
        head!!.findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        head!!.findViewById<LinearLayout>(R.id.ll_suoyou).setOnClickListener(this)
        head!!.findViewById<LinearLayout>(R.id.ll_tixian).setOnClickListener(this)
        liv!!.addHeaderView(head)
        liv!!.setLoadMoreListener(object :
            NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                // The page is advanced before the request, so the next page's entries are appended
                // to the existing list.
                page++
                request1(false)
            }
        })

        //滚动变色
        liv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager1 = liv!!.layoutManager as LinearLayoutManager
            val firstVisiablePiziton = layoutManager1.findFirstVisibleItemPosition()
            val firstVisiableChildView = layoutManager1.findViewByPosition(firstVisiablePiziton)
            val itemHeight = firstVisiableChildView!!.height
            // Estimates the scroll distance by assuming every row has the first visible row's
            // height, e.g. position 1, height 100 and top -30 give 1*100+30 = 130.
            val scroll = firstVisiablePiziton * itemHeight - firstVisiableChildView.top
            // With scrollKey 80, a scroll of 40 gives alpha 0, a scroll of 120 gives (120-80)/80 =
            // 0.5, and a scroll of 200 gives 1.
            if (scroll < scrollKey)
                findViewById<MyToolBar>(R.id.tool_wallet).alpha = 0f
            else if (scroll > scrollKey * 2)
                findViewById<MyToolBar>(R.id.tool_wallet).alpha = 1f
            else
                findViewById<MyToolBar>(R.id.tool_wallet).alpha = (scroll - scrollKey).toFloat() / scrollKey
            }
        })

        head!!.findViewById<LinearLayout>(R.id.ll_weijiesuan).setOnClickListener(this)

        // The recharge and withdraw buttons are looked up in the activity layout rather than in
        // the header.
        findViewById<TextView>(R.id.tv_chongzhi).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tixian).setOnClickListener(this)
    }
}
