/*
 * Searches for shops near the location held by the main activity and pages the results into a
 * NiuRecycleView. The keyboard search action resets to page 1 and replaces the list, while
 * load-more advances the page and appends. Both paths go through request, which encrypts every
 * parameter and posts it. Its callback fills the list shared with HomeAdapter, and item clicks
 * read that same list to open the shop detail.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.HomeAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.DianpuEntity
import com.brivanor.app.xiaoshiguang.htttp.result.SearchShopResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : Base2Activity(), View.OnClickListener {
    // One-based page number sent with each request; a new search resets it and load-more advances
    // it.
    private var page = 1
    private lateinit var adapter: HomeAdapter
    private lateinit var mQueue: RequestQueue
    // The list handed to HomeAdapter; responses clear it and add to it here, and item clicks index
    // into it by position.
    private lateinit var array: ArrayList<DianpuEntity>
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        mQueue = Volley.newRequestQueue(this)
        initView()
    }

    private lateinit var liv1: NiuRecycleView
    private fun initView() {
        tv_cancel.setOnClickListener(this)
        array = ArrayList<DianpuEntity>()
        edt_content.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1
                    request(true)
                    return true
                }
                return false
            }
        })

        liv1 = findViewById(R.id.liv1)
        adapter = HomeAdapter(this, array)
        adapter.setListener(object : HomeAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@SearchActivity, DianpuDetailActivity::class.java)
                intent.putExtra("id", array.get(position).id)
                intent.putExtra("name", array.get(position).shop_name)
                startActivity(intent)
            }

        })
        liv1.setLayoutManager(LinearLayoutManager(this@SearchActivity, LinearLayoutManager.VERTICAL, false))
        liv1.setAdapter(adapter)
        liv1.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                // The page is advanced before the request is sent, so the request already carries
                // the next page number.
                page++;
                request(false)
            }
        })
        // Called with false before any search, the same value request passes when no further page
        // is expected.
        liv1.notifyLoadMoreSuccessful(false)
    }

    // clear is true for a new search, so old results are dropped, and false for load-more, so new
    // results are appended.
    private fun request(clear: Boolean) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // Fixed scope value sent with every search.
        val scope = "2500"
        // Coordinates are read from the main activity held by NiuActivityManager on every request,
        // not cached here.
        val lat = NiuActivityManager.getInstance().main.lat.toString()
        val lng = NiuActivityManager.getInstance().main.lng.toString()

        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_scope = AesUtils.encrypt(scope, Constant.AES_KEY, Constant.AES_IV)
        val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_search = AesUtils.encrypt(edt_content.text.toString(), Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)
        params.put("scope", jiami_scope)
        params.put("lng", jiami_lng)
        params.put("lat", jiami_lat)
        params.put("page", jiami_page)
        params.put("search", jiami_search)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SEARCH_SHOP_LIST, SearchShopResult::class.java, null, Response.Listener<SearchShopResult> {
            if (it.code == 1) {
                if (clear) {
                    array.clear()
                }
                array.addAll(it.list)
                // More pages are expected only when a response holds more than 10 items: 11 items
                // keeps load-more on, but exactly 10 turns it off.
                liv1.notifyLoadMoreSuccessful(it.list.size > 10)
            } else {
                Toast.makeText(this@SearchActivity, it.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener {
            // The error is printed to standard output, and the user sees the network-check
            // message.
            val error = "error " + it
            print(error)
            Toast.makeText(this@SearchActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue.add(request)
    }
}
