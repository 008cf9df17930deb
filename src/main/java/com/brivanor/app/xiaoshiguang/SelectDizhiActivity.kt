/*
 * Shows the user's saved delivery addresses, lets them mark one, and returns that entry's name,
 * phone, location text and id to the caller with RESULT_OK. onCreate builds the views and a Volley
 * queue, then request() posts the list query; its success listener refills the list and reselects
 * the entry whose id matches locationId. Adding an address (request code 401) or editing one (402)
 * through NewAddressActivity stores the returned id in locationId and reloads, so that address
 * comes back preselected. The one list object is shared by the adapter, the item listener and
 * request(), so it is changed in place and never replaced.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.DizhiAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.DizhiEntity
import com.brivanor.app.xiaoshiguang.htttp.result.DizhiResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

/**
 * 選擇地址頁面
 */
class SelectDizhiActivity : Base2Activity(), View.OnClickListener {

    private var tool: MyToolBar? = null
    private var adapter: DizhiAdapter? = null
    /**
     * Created once in initView and given to DizhiAdapter; later code only clears and edits this
     * same list, so the adapter always sees the current data.
     */
    private var array: ArrayList<DizhiEntity>? = null
    private var liv: NiuRecycleView? = null

    private var mQueue: RequestQueue? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_new -> startActivityForResult(Intent(this, NewAddressActivity::class.java), 401)
            R.id.tool_ibtn_left -> finish()
            R.id.tv_ok -> {
                // The first entry with select set is returned and the method exits at once, so the
                // toast below shows only when no entry is selected.
                for (i in array!!.indices) {
                    if (array!!.get(i).select) {
                        val i1 = Intent()
                        i1.putExtra("name", array!!.get(i).name)
                        i1.putExtra("phone", array!!.get(i).phone)
                        i1.putExtra("location", array!!.get(i).location_content)
                        i1.putExtra("id", array!!.get(i).location_id)
                        setResult(Activity.RESULT_OK, i1)
                        finish()
                        return
                    }
                }
                Toast.makeText(this, "请选择一个地址", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private var page = 1
    /**
     * Id of the address to preselect on the next load; it is set only from an add or edit result.
     */
    private var locationId = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves the list and locationId as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                401 -> {
                    // data is asserted non-null, so NewAddressActivity must finish with an Intent
                    // that carries an "id" extra.
                    locationId = data!!.getStringExtra("id")

                    //请求获取收货地址
                    request()
                }
                402 -> {
                    locationId = data!!.getStringExtra("id")

                    //请求获取收货地址
                    request()
                }
            }
        }
    }

    /**
     * Opens NewAddressActivity in edit mode for the given entry; its result comes back under
     * request code 402 and triggers a reload.
     */
    fun editAddress(entity: DizhiEntity) {
        val intent = Intent(this, NewAddressActivity::class.java)
        intent.putExtra("edit", true)
        intent.putExtra("id", entity.location_id)
        startActivityForResult(intent, 402)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_dizhi)
        mQueue = Volley.newRequestQueue(this)
        initView()

        //请求获取收货地址
        request()

    }

    override fun onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed; the queue was created in
        // onCreate.
        mQueue?.stop()
        super.onDestroy()
    }

    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Activity.MODE_PRIVATE)
        // The stored token, or an empty string if none is saved, is passed through
        // AesUtils.encrypt with the key and IV from Constant before it is sent.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)

        params.put("token", jiami_token)

        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_LOCATION_LIST,
                DizhiResult::class.java, null,
                Response.Listener<DizhiResult> { response ->
                    if (response.code == 1) {
                        // The list is replaced in place. For example, if locationId is "7" and the
                        // response holds ids 3 and 7, only the id-7 entry has select set to true
                        // here.
                        array!!.clear()
                        array!!.addAll(response.list)
                        for (i in array!!.indices) {
                            if (locationId == array!!.get(i).location_id) {
                                array!!.get(i).select = true
                            }
                        }
                        liv!!.notifyLoadMoreSuccessful(false)
                    } else {
                        Toast.makeText(this@SelectDizhiActivity, response.res, Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { error ->
            print("error " + error)
            Toast.makeText(this@SelectDizhiActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })

        // Parameters are attached after the request is built but before it is queued.
        request.setParams(params)
        mQueue!!.add(request)

    }

    private fun initView() {
        tool = findViewById<MyToolBar>(R.id.tool_address)
        tool!!.set(R.mipmap.back, 0, "选择地址")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)

        array = ArrayList<DizhiEntity>()
        adapter = DizhiAdapter(this, array!!, this)
        adapter!!.setListener(object : DizhiAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Clears every flag, then sets only the tapped one, so at most one entry is
                // selected, which the tv_ok handler relies on.
                for (i in array!!.indices) {
                    array!!.get(i).select = false
                }
                array!!.get(position).select = true
                liv!!.notifyLoadMoreSuccessful(false)
            }
        })
        liv = findViewById<NiuRecycleView>(R.id.liv_dizhi)
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)

        findViewById<TextView>(R.id.tv_new).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)

    }
}
