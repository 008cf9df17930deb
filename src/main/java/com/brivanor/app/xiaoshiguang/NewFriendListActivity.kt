/*
 * Shows the current user's incoming friend requests in a vertical list. onCreate creates a Volley
 * queue, initView builds the list and its adapter around a shared ArrayList, and request() then
 * posts the encrypted token and appends the returned entries to that same list. Tapping an entry
 * opens OtherCenterActivity with that entry's user_id, and the toolbar back button finishes. The
 * queue is stopped in onDestroy.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.NewFriendListAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.NewFriendEntity
import com.brivanor.app.xiaoshiguang.htttp.result.NewFriendResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

class NewFriendListActivity : com.brivanor.app.xiaoshiguang.Base2Activity(), View.OnClickListener {

    private var tool: MyToolBar? = null

    private var liv: NiuRecycleView? = null
    private var adapter: NewFriendListAdapter? = null
    /**
     * Created in initView and shared by reference with the adapter. request() appends into it and
     * the click handler indexes it, so it must not be replaced after initView.
     */
    private var array: ArrayList<NewFriendEntity>? = null

    private var mQueue: RequestQueue? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_friend_list)

        // Must exist before initView, because the adapter is given mQueue!!.
        mQueue = Volley.newRequestQueue(this)

        initView()
        // Loads once per creation; the activity sends no further page requests.
        request()
    }

    override fun onDestroy() {
        mQueue?.stop()
        super.onDestroy()
    }

    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE);
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        val request = GsonRequest(
                Request.Method.POST,
                HttpAddress.ADDRESS+HttpAddress.METHOD_FRIEND_APPLY_LIST,
                NewFriendResult::class.java,
                null,
                Response.Listener { result ->
                    if (result.code == 1) {
                        // Appends rather than replaces, then the list view is notified through
                        // notifyLoadMoreSuccessful with false.
                        array!!.addAll(result.list)
                        liv!!.notifyLoadMoreSuccessful(false)

                    } else {
                        // A failure code shows the server's res message and leaves the list as it
                        // was.
                        Toast.makeText(this@NewFriendListActivity, result.res, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    print("error " + error)
                    Toast.makeText(this@NewFriendListActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request.setParams(params)
        mQueue!!.add(request)

    }

    private fun initView() {
        array = ArrayList<NewFriendEntity>()
        tool = findViewById(R.id.tool_new_friend) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "好友申请")
        (tool!!.findViewById(R.id.tool_ibtn_left) as ImageButton).setOnClickListener(this@NewFriendListActivity)

        liv = findViewById(R.id.liv_new) as NiuRecycleView
        liv!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter gets the shared list plus the queue and list view, so it can send its own
        // requests.
        adapter = NewFriendListAdapter(this@NewFriendListActivity, array!!, mQueue!!,liv!!)
        adapter!!.setListener(object : NewFriendListAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@NewFriendListActivity, OtherCenterActivity::class.java)
                // The position indexes the same list the adapter displays, so the entry opened is
                // the one tapped.
                intent.putExtra("id", array!!.get(position).user_id)
                startActivity(intent)
            }
        })
        liv!!.setAdapter(adapter)
    }
}
