/*
 * Shows a paged list of a group's members fetched from the server. onCreate creates the Volley
 * queue and then calls initView, which wires the toolbar, the list view and the adapter, before
 * request asks for page 1. Each request AES-encrypts the saved token, the "id" intent extra, the
 * page number and a fixed type "1", then posts them. On success the members are appended to the
 * list the adapter reads. Scrolling to the end bumps page and requests again, and a failed
 * load-more rolls page back.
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
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.AddGuanliAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupGuanliEntity
import com.brivanor.app.xiaoshiguang.htttp.result.GroupGuanliResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

/**
 * 描述：群成员
 */
class GroupMemberActivity : Base2Activity(), View.OnClickListener {
    private var adapter: AddGuanliAdapter? = null
    private var tool: MyToolBar? = null
    /**
     * The same list instance is handed to the adapter, so the addAll in the response listener
     * changes what the adapter shows. It is created in initView, which must therefore run before
     * request.
     */
    private var array: ArrayList<GroupGuanliEntity>? = null
    private var mQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_member)
        mQueue = Volley.newRequestQueue(this)
        initView()
        // This comes after initView because the response listener dereferences array with !!.
        request()
    }

    /**
     * One-based page number sent with each request. For example, at page 3 load-more raises it to
     * 4, and a failed response sets it back to 3, so the next load-more asks for page 4 again.
     */
    private var page = 1
    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV);
        val jiami_user_id = AesUtils.encrypt(getIntent().getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        // The intent's "id" extra is sent under the "group_id" key, and the page goes as its
        // decimal string.
        val jiami_type = AesUtils.encrypt("1", Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["group_id"] = jiami_user_id
        params["page"] = jiami_page
        params["type"] = jiami_type
        val request1 = GsonRequest(
            Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_USER_LIST,
            GroupGuanliResult::class.java, null,
            Response.Listener { o ->
                if (o.code == 1) {
                    array!!.addAll(o.group_user_list)
                    // This passes whether the returned page held any members, so an empty page
                    // reports false.
                    findViewById<NiuRecycleView>(R.id.liv).notifyLoadMoreSuccessful(o.group_user_list.size > 0)

                } else {
                    Toast.makeText(this, o.res, Toast.LENGTH_SHORT).show()
                    // Page 1 is never decremented, so only a failed load-more is rolled back and
                    // reported with true.
                    if (page > 1) { page -= 1; findViewById<NiuRecycleView>(R.id.liv).notifyLoadMoreSuccessful(true) }
                }
            }, Response.ErrorListener { volleyError ->
                print("error $volleyError")
                if (page > 1) { page -= 1; findViewById<NiuRecycleView>(R.id.liv).notifyLoadMoreSuccessful(true) }
                Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
        // The parameters are attached after construction and go out with the POST when the queue
        // runs the request.
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    private fun initView() {
        array = ArrayList()
        tool = findViewById<View>(R.id.tool_bar) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "群成员")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        findViewById<NiuRecycleView>(R.id.liv).setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        adapter = AddGuanliAdapter(this, array!!)
        findViewById<NiuRecycleView>(R.id.liv).adapter = adapter
        adapter!!.setListener(object : AddGuanliAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent1 = Intent(this@GroupMemberActivity, OtherCenterActivity::class.java)
                // position indexes the same list the adapter displays, so the tapped row's user_id
                // is passed to OtherCenterActivity as "id".
                intent1.putExtra("id", array!![position].user_id)
                startActivity(intent1)
            }
        })
        findViewById<NiuRecycleView>(R.id.liv).setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                // Page is incremented before request runs, so request sends the next page number.
                page++
                request()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onDestroy() {
        // Stops the queue's dispatching when the screen is destroyed.
        mQueue?.stop()
        super.onDestroy()
    }
}
