/*
 * Shows a paged list of nearby groups fetched from the server. onCreate creates the Volley queue,
 * builds the views and requests page 1. Each load-more event raises `page` and calls `request`
 * again. A successful response appends its rows to `array`, the same list the adapter was built
 * on. A failed response rolls `page` back so that the same page is requested again. Tapping a row
 * opens QunZiliaoActivity with that group's id and name.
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
import com.brivanor.app.xiaoshiguang.adapter.FujinGroupAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.FujinGroupEntity
import com.brivanor.app.xiaoshiguang.htttp.result.FujinGroupResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

class FujinGroupActivity : Base2Activity(), View.OnClickListener {

    /**
     * Only the toolbar's left button is matched here, and it closes the screen.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> {
                finish()
            }
        }
    }

    private var tool: MyToolBar? = null
    private var adapter: FujinGroupAdapter? = null
    /**
     * initView hands this exact list instance to the adapter, so appending to it in `request` is
     * how new rows reach the adapter.
     */
    private var array: ArrayList<FujinGroupEntity>? = null
    /**
     * One-based page number sent with each request. onLoadMore raises it before requesting, and
     * onLoadFailed lowers it again.
     */
    private var page = 1
    private var mQueue: RequestQueue? = null
    private var liv: NiuRecycleView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fujin_group)

        // The queue must exist before `request` runs, because `request` adds to it.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // Every parameter is encrypted with the same key and IV. Numbers are turned into strings
        // first, so page 3 is encrypted as "3".
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
        val jiami_scope = AesUtils.encrypt("2500", Constant.AES_KEY, Constant.AES_IV);
        val jiami_page = AesUtils.encrypt("" + page, Constant.AES_KEY, Constant.AES_IV);
        // The coordinates are read from the main activity through NiuActivityManager each time a
        // page is requested.
        val jiami_lat = AesUtils.encrypt("" + NiuActivityManager.getInstance().main.lat, Constant.AES_KEY, Constant.AES_IV);
        val jiami_lng = AesUtils.encrypt("" + NiuActivityManager.getInstance().main.lng, Constant.AES_KEY, Constant.AES_IV);
        params["token"] = jiami_token
        params["scope"] = jiami_scope
        params["page"] = jiami_page
        params["lng"] = jiami_lng
        params["lat"] = jiami_lat
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_NEARBY_GROUP, FujinGroupResult::class.java,null,
                object : Response.Listener<FujinGroupResult> {
                    override fun onResponse(response: FujinGroupResult?) {
                        // A code of 1 counts as success. Any other code shows the server's `res`
                        // text and is handled like a network failure.
                        if (response!!.code == 1) {
                            array!!.addAll(response.list)
                            // Passes whether this page returned any rows, so an empty page reports
                            // false to the list view.
                            liv!!.notifyLoadMoreSuccessful(response.list.size > 0)
                        } else {
                            Toast.makeText(this@FujinGroupActivity, response.res, Toast.LENGTH_SHORT).show()
                            onLoadFailed()
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                System.out.print("" + "error " + error)
                Toast.makeText(this@FujinGroupActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                onLoadFailed()
            }
        })
        request.params = params
        mQueue!!.add(request)
    }

    /**
     * Rolls back only after a load-more. For example, if page 3 fails, `page` returns to 2, and
     * the next onLoadMore asks for 3 again. A failure on page 1 changes nothing.
     */
    private fun onLoadFailed() {
        if (page > 1) {
            page--
            liv!!.notifyLoadMoreSuccessful(true)
        }
    }

    override fun onDestroy() {
        // Stopping the queue's dispatchers before the activity is torn down keeps queued requests
        // from being run afterwards.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        array = ArrayList()
        tool = findViewById(R.id.tool_fujingroup)
        tool!!.set(R.mipmap.back, 0, "附近的群")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        adapter = FujinGroupAdapter(this, array!!)
        liv = findViewById(R.id.liv_group)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
        // Fired by NiuRecycleView when more rows are wanted. It advances the page before fetching.
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page++
                request()
            }
        })
        // The clicked position indexes `array`, which holds the rows in the same order the adapter
        // shows them.
        adapter!!.setListener(object : FujinGroupAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val itent = Intent(this@FujinGroupActivity, QunZiliaoActivity::class.java)
                itent.putExtra("id", array!![position].id)
                itent.putExtra("name", array!![position].group_name)
                startActivity(itent)
            }
        })
    }
}
