/*
 * Shows a list of categories fetched from the server and returns the one the user taps to the
 * calling screen. onCreate builds the views first and then sends one Volley POST. The success
 * callback appends into the same list the adapter was given and refreshes it. A row tap puts that
 * entry's id and name into a RESULT_OK intent and finishes. The back button finishes without a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.TypeAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupTypeEntity
import com.brivanor.app.xiaoshiguang.htttp.result.GroupTypeResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import java.util.ArrayList
import java.util.HashMap

class XuanzeFenleiActivity : Base2Activity(), View.OnClickListener {
    private lateinit var tool: MyToolBar
    private lateinit var liv: RecyclerView
    /**
     * This list is shared by the adapter and the click listener, so a position reported by the
     * adapter indexes straight into it.
     */
    private lateinit var array: ArrayList<GroupTypeEntity>
    private lateinit var adapter: TypeAdapter

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    private lateinit var mQueue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xuanze_fenlei)
        // The queue is created before request() runs, because request() adds to it at once.
        mQueue = Volley.newRequestQueue(this)
        // initView must come first: the response callback writes into array and adapter, which are
        // lateinit and would throw if still unset.
        initView()
        request()
    }

    private fun request() {

        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, MODE_PRIVATE)
        // The stored user token is AES-encrypted with the app's key and IV and sent as the "token"
        // form parameter.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token,
                Constant.AES_KEY,
                Constant.AES_IV)
        params.put("token", jiami_token)
        val request1 = GsonRequest(Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_TYPE_LIST,
                GroupTypeResult::class.java,
                null,
                Response.Listener { o ->
                    if (o.code == 1) {
                        // Items are appended and not replaced, so a second call would list every
                        // category twice; only onCreate calls request().
                        array.addAll(o.type_list)
                        adapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(this@XuanzeFenleiActivity,
                                o.res,
                                Toast.LENGTH_SHORT).show()
                    }
                },
                object : Response.ErrorListener {
                    // Network and parse failures reach here and show the check-your-network
                    // string.
                    override fun onErrorResponse(volleyError: VolleyError) {
                        System.out.print("error " + volleyError)
                        Toast.makeText(this@XuanzeFenleiActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                    }
                })
        // The parameters are attached after construction, before the request is queued.
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    private fun initView() {
        array = ArrayList<GroupTypeEntity>()
        tool = findViewById(R.id.tool)
        tool.set(R.mipmap.back, 0, "选择分类")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById(R.id.liv_fenlei)
        adapter = TypeAdapter(this, array)
        liv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv.adapter = adapter
        adapter.setListener(object : TypeAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent()
                // The id and name extras are the caller's result; position comes from the adapter
                // that shows this same array.
                intent.putExtra("id", array[position].id)
                intent.putExtra("name", array[position].type_name)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }


        })
    }
}
