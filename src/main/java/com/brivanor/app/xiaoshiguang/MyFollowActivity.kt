/*
 * Shows the user's followed shops in a paged vertical list and opens a shop's detail screen when
 * one is tapped. onCreate creates a Volley queue, builds the list and adapter over one shared
 * array, then fetches page 1. Each load-more event raises page and fetches again, and each
 * successful response appends to that same array. Every request parameter (token, page, latitude,
 * longitude) is AES-encrypted with the shared key and IV before it is posted. The queue's
 * dispatchers are stopped in onDestroy.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.MyFollowShopAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.MyFollowShopEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyFollowShopResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class MyFollowActivity : Base2Activity(), View.OnClickListener {


    private var liv: NiuRecycleView? = null
    /**
     * Shared by reference with the adapter; responses append to it, so earlier pages stay above
     * later ones.
     */
    private var array: ArrayList<MyFollowShopEntity>? = null
    /**
     * Page number sent with each request, starting at 1 and only ever raised by the load-more
     * listener.
     */
    private var page = 1
    private var adapter: MyFollowShopAdapter? = null
    private var mQueue: RequestQueue? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_follow)

        // Must be created before request() runs, because request() dereferences mQueue with !!.
        mQueue = Volley.newRequestQueue(this)

        initView()
        request()
    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        // The array has to exist before the adapter is built, since the adapter is given this same
        // list.
        array = ArrayList()
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "关注店铺")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById(R.id.liv)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = MyFollowShopAdapter(this, array!!)
        liv!!.adapter = adapter
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                // Raised before request() so the fetch sends the next page: after page 1 has
                // loaded, the first load-more sends 2.
                page++
                request()
            }

        })

        adapter!!.setListener(object : MyFollowShopAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@MyFollowActivity, DianpuDetailActivity::class.java)
                // Position indexes array directly, which matches the adapter's item order because
                // both use the same list.
                intent.putExtra("id", array!![position].shop_id)
                intent.putExtra("name", array!![position].shop_name)
                startActivity(intent)
            }

        })

    }

    private fun request() {
        val params = HashMap<String, String>()

        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        // Coordinates are read from the main activity held by NiuActivityManager and turned into
        // text before encryption, like every other parameter.
        val jiami_lat = AesUtils.encrypt(NiuActivityManager.getInstance().main.lat.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(NiuActivityManager.getInstance().main.lng.toString(), Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)
        params.put("page", jiami_page)
        params.put("lng", jiami_lng)
        params.put("lat", jiami_lat)

        val request: GsonRequest<MyFollowShopResult> = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_FOLLOW_LIST, MyFollowShopResult::class.java, null, object : Response.Listener<MyFollowShopResult> {
            override fun onResponse(p0: MyFollowShopResult?) {
                // Code 1 is success; any other code shows the server's res message and leaves the
                // list unchanged.
                if (p0!!.code == 1) {
                    array!!.addAll(p0!!.list)
                    // Passes whether this page held any items, so a page that returns zero items
                    // reports false.
                    liv!!.notifyLoadMoreSuccessful(p0!!.list.size > 0)
                } else {
                    Toast.makeText(this@MyFollowActivity, p0!!.res, Toast.LENGTH_SHORT).show()
                }
            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(p0: VolleyError?) {
                // Any Volley error, whether from the network or the response, shows the same
                // check-network message.
                Toast.makeText(this@MyFollowActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }

        })
        request.setParams(params)
        mQueue!!.add(request)
    }
}
