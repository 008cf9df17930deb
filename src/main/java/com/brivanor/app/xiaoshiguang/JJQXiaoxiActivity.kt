/*
 * Shows a list of messages that is fetched from the server when the screen opens, and opens a
 * detail screen for the message the user taps. onCreate creates the Volley queue, then initView
 * sets up the toolbar and the list, then request posts the encrypted user token. The array list is
 * shared with the adapter, so items that the response callback appends show up once the list view
 * is refreshed. initView must run before request, because the response handler dereferences array
 * and liv.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.JJQXiaoxiAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQXiaoxiEntity
import com.brivanor.app.xiaoshiguang.htttp.result.JJQXiaoxiResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class JJQXiaoxiActivity : Base2Activity(), View.OnClickListener {

    private var mQueue: RequestQueue? = null
    private var tool: MyToolBar? = null
    private var liv: NiuRecycleView? = null
    private var array: ArrayList<JJQXiaoxiEntity>? = null
    private var adapter: JJQXiaoxiAdapter? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jjqxiaoxi)
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    override fun onDestroy() {
        // Every queued request is cancelled before the queue stops, so Volley delivers no listener
        // callback to this finished activity.
        mQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mQueue?.stop()
        super.onDestroy()
    }

    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // The token is AES-encrypted with the shared key and IV before it goes into the POST form,
        // the same way the join screen encrypts its fields.
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_MESSAGE_LIST, JJQXiaoxiResult::class.java,
                null, object : Response.Listener<JJQXiaoxiResult> {
            override fun onResponse(o: JJQXiaoxiResult) {
                // Only code 1 counts as success. Any other code shows the server's res text and
                // leaves the list unchanged.
                if (o.code == 1) {
                    array!!.addAll(o.message_list)
                    // This refreshes the list after the append. The screen calls request only from
                    // onCreate, so no later page is fetched here.
                    liv!!.notifyLoadMoreSuccessful(false)
                } else {
                    Toast.makeText(this@JJQXiaoxiActivity, o.res, Toast.LENGTH_SHORT).show()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Log.e("LOGIN-ERROR", error.message, error)
                // No response body exists when the request never reached the server
                val htmlBodyBytes = error.networkResponse?.data
                if (htmlBodyBytes != null) {
                    Log.e("LOGIN-ERROR", String(htmlBodyBytes), error)
                }
                Toast.makeText(this@JJQXiaoxiActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            }
        })
        request.setParams(params)
        mQueue!!.add(request)
    }

    private fun initView() {
        array = ArrayList()
        tool = findViewById(R.id.tool_jjqxiaoxi)
        tool!!.set(R.mipmap.back, 0, "消息")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        liv = findViewById(R.id.liv_jjqxx)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = JJQXiaoxiAdapter(this, array!!)
        liv!!.adapter = adapter
        adapter!!.setListener(object : JJQXiaoxiAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                var intent = Intent(this@JJQXiaoxiActivity, JJQDetailActivity::class.java)
                // The position comes from the adapter built over this same array, so it indexes
                // the tapped entry. That entry's article_id is passed on under the "id" extra.
                intent.putExtra("id", array!!.get(position).article_id)
                startActivity(intent)
            }
        })
    }
}
