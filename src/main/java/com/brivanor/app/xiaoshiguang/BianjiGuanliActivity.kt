/*
 * Fetches a group's administrators once and lists them. onCreate creates the Volley queue, builds
 * the list in initView, then calls request(), which posts the encrypted token and group id taken
 * from the intent extra "id". Members whose type is 2 are appended to the array that the adapter
 * shares. There is no paging: the load-more listener is empty and the list is told false after the
 * single load. The queue is stopped in onDestroy.
 */
package com.brivanor.app.xiaoshiguang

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
import com.brivanor.app.xiaoshiguang.adapter.BianjiGuanliAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupGuanliEntity
import com.brivanor.app.xiaoshiguang.htttp.result.GroupGuanliResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class BianjiGuanliActivity : Base2Activity(), View.OnClickListener {
    private var liv: NiuRecycleView?=null
    private var adapter: BianjiGuanliAdapter?=null
    private var array: ArrayList<GroupGuanliEntity>?=null
    private var mQueue: RequestQueue?=null
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tool_ibtn_left->finish()
            else -> {
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bianji_guanli)
        mQueue= Volley.newRequestQueue(this)
        initView()
        request()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers so that no further queued requests are processed once the
        // screen is gone; the safe call covers a queue that was never created.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun initView(){
        array= ArrayList()
        findViewById<MyToolBar>(R.id.tool).set(R.mipmap.back, 0, "群管理员")
        findViewById<MyToolBar>(R.id.tool).findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv=findViewById(R.id.liv)
        // The adapter keeps this list instance, so entries added in request() appear through it.
        adapter= BianjiGuanliAdapter(this,array!!)
        liv!!.layoutManager= LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        liv!!.adapter=adapter
        // The listener body is empty; the only fetch is the one made from onCreate.
        liv!!.setLoadMoreListener(object :NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {
            }
        })

    }

    private fun request(){
        var map=HashMap<String,String>()
        val sp = getSharedPreferences(Constant.SP_USER,0)
        val token = sp.getString(Constant.SP_USER_TOKLEN,"")
        val jiami_token= AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)

        val jiami_user_id= AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
        map.put("token",jiami_token)
        map.put("group_id",jiami_user_id)
        val request= GsonRequest(Request.Method.POST, HttpAddress.ADDRESS+HttpAddress.METHOD_GROUP_ADMIN_LIST,
                GroupGuanliResult::class.java,null, object : Response.Listener<GroupGuanliResult> {
            override fun onResponse(o: GroupGuanliResult?) {
                // Any code other than 1 shows the server's res message and adds nothing to the
                // list.
                if (o!!.code == 1) {
                    // Keep only entries whose type is 2 (administrators)
                    for (i in 0 until o.group_user_list.size) {
                        if (o.group_user_list[i].type == 2) {
                            array!!.add(o.group_user_list[i])
                        }
                    }

                    // false is passed after the one load; nothing here ever requests another page.
                    liv!!.notifyLoadMoreSuccessful(false)
                } else {
                    Toast.makeText(this@BianjiGuanliActivity,o.res,Toast.LENGTH_SHORT).show()
                }
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError?) {
                print("error $volleyError")
                Toast.makeText(this@BianjiGuanliActivity,getString(R.string.qingjianchawangluo),Toast.LENGTH_LONG).show()
            }
        })

        request.params=map
        mQueue!!.add(request)
        // The item listener is registered here, right after the request is enqueued, and its body
        // is empty, so tapping a row does nothing.
        adapter!!.setListener(object :BianjiGuanliAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {

            }
        })
    }
}
