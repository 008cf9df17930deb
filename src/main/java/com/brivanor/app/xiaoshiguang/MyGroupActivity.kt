/*
 * Shows the user's chat groups in a vertical list and opens a RongIM group chat for a tapped
 * group. onCreate creates the Volley queue, builds the list over a shared array, then requests the
 * groups once, with no paging and no load-more listener. Both the request and the item click
 * listener are set up only when a stored token exists. Otherwise nothing is fetched and no click
 * listener is attached. The queue's dispatchers are stopped in onDestroy.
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.MyGroupAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.MyGroupEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyGroupResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import io.rong.imkit.RongIM

class MyGroupActivity : Base2Activity(), View.OnClickListener {


    private var liv: NiuRecycleView? = null
    /**
     * Shared by reference with the adapter; a successful response appends the whole returned group
     * list to it.
     */
    private var array: ArrayList<MyGroupEntity>? = null
    private var adapter: MyGroupAdapter? = null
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
        setContentView(R.layout.activity_my_group)

        // Created before request() runs, because request() dereferences mQueue with !!.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView() {
        // Created before the adapter, which is given this same list.
        array = ArrayList()
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "我的群组")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        liv = findViewById(R.id.liv)
        adapter = MyGroupAdapter(this, array!!)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
    }

    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // Without a stored token no request is sent and no click listener is registered.
        if (!token.equals("")) {
            // Only the encrypted token is posted; unlike the followed-shop list, no page or
            // location is sent.
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            val request: GsonRequest<MyGroupResult> = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_MY_GROUP, MyGroupResult::class.java, null, object : Response.Listener<MyGroupResult> {
                override fun onResponse(p0: MyGroupResult?) {
                    // Code 1 is success; any other code shows the server's res message and adds
                    // nothing.
                    if (p0!!.code == 1) {
                        array!!.addAll(p0!!.list)
                        // Passes whether any groups came back, so an empty result reports false.
                        liv!!.notifyLoadMoreSuccessful(p0!!.list.size > 0)
                    } else {
                        Toast.makeText(this@MyGroupActivity, p0.res, Toast.LENGTH_SHORT).show()
                    }
                }

            }, object : Response.ErrorListener {
                override fun onErrorResponse(p0: VolleyError) {
                    // Prints the error to standard output without a trailing newline before the
                    // check-network message is shown.
                    System.out.print("error " + p0)
                    Toast.makeText(this@MyGroupActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                }

            })
            request.setParams(params)
            mQueue!!.add(request)

            // Registered here rather than in initView, so it exists only once the token check has
            // passed.
            adapter!!.setListener(object : MyGroupAdapter.OnRecyclerViewItemClickListener {
                override fun onClick(view: View, position: Int) {
                    // Position indexes the same array the adapter shows, and the tapped entry's
                    // group_id and group_name are passed to RongIM.
                    RongIM.getInstance().startGroupChat(this@MyGroupActivity, array!!.get(position).group_id, array!!.get(position).group_name)
                }

            })
        }

    }
}
