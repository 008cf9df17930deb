/*
 * Shows the signed-in user's friends as a selectable list and passes the chosen user ids on to
 * WanshanGroupActivity. onCreate builds the Volley queue, then initView creates the shared array
 * and hands that same list to the adapter, then request fetches friends and appends them into it.
 * Item clicks flip each entity's selected flag and keep num in step; num drives the confirm label
 * and decides whether the trailing comma is trimmed. Pressing confirm walks array and joins the
 * selected ids into the user_list extra.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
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
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.SelectFriendsAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.FriendEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyFriendListResule
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class SelectFriendsActivity : Base2Activity(), View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tv_confirm -> {
                    // Collect the ids of all selected friends as a comma separated list
                    var selected = StringBuilder()
                    // Every selected id is followed by a comma, so ids 12 and 34 give "12,34,".
                    for (i in 0..array!!.size - 1) {
                        if (array!![i].selected) {
                            selected.append(array!![i].user_id.toString() + ",")
                        }
                    }
                    var selected1 = ""
                    // num mirrors the number of selected rows; when it is positive the last comma
                    // is cut, turning "12,34," into "12,34", and when it is zero an empty string
                    // is sent.
                    if (num > 0) {
                        selected1 = selected.toString().substring(0, selected.toString().length - 1)
                    }
                    LogUtils.print("selected:" + selected1)
                    val intent = Intent(this, WanshanGroupActivity::class.java)
                    intent.putExtra("user_list", selected1)
                    startActivity(intent)
            }
        }
    }

    private var liv: NiuRecycleView? = null
    private var adapter: SelectFriendsAdapter? = null
    private var tool: MyToolBar? = null
    private var array: ArrayList<FriendEntity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friends)
        // The queue must exist before request() runs, since request adds to it with a non-null
        // assertion.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()

    }

    override fun onDestroy() {
        // Stops the queue's dispatchers so queued requests are not processed once the activity is
        // being torn down.
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Reads the stored token; if it is empty no request is sent and the list stays empty,
     * otherwise the token is AES-encrypted and posted as the form field "token".
     */
    private fun request() {
        var params: HashMap<String, String> = HashMap()
        var sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        var token = sp.getString(Constant.SP_USER_TOKLEN, "")
        if (!token.equals("")) {
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            params.put("token", jiami_token)
            val request = GsonRequest<MyFriendListResule>(Request.Method.POST,
                    HttpAddress.ADDRESS + HttpAddress.METHOD_MY_FRIEND_LIST,
                    MyFriendListResule::class.java, null,
                    object : Response.Listener<MyFriendListResule> {
                        override fun onResponse(resule: MyFriendListResule) {
                            // Code 1 is treated as success: friends are appended to array, which
                            // the adapter holds by reference, and the list view is then notified
                            // of the load.
                            if (resule.code == 1) {
                                array!!.addAll(resule.friend_list)
                                liv!!.notifyLoadMoreSuccessful(false)
                            } else {
                                Toast.makeText(this@SelectFriendsActivity, resule.res, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    , object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError?) {
                    System.out.print("error " + volleyError)
                    Toast.makeText(this@SelectFriendsActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                }
            })
            request.setParams(params)
            mQueue!!.add(request)
        }
    }

    private fun initView() {
        // array must be created here, before the adapter and before request(), because both use it
        // with non-null assertions.
        array = ArrayList<FriendEntity>()
        tool = findViewById<MyToolBar>(R.id.tool) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "选择好友")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById<NiuRecycleView>(R.id.liv) as NiuRecycleView
        tv_confirm = findViewById<TextView>(R.id.tv_confirm) as TextView
        tv_confirm!!.setOnClickListener(this)

        adapter = SelectFriendsAdapter(this, array!!, true)
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)
        adapter!!.setListener(object : SelectFriendsAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Toggles the row and adjusts num, e.g. with two rows selected, tapping a selected
                // one turns it off and num drops from 2 to 1.
                array!![position].selected = !array!![position].selected
                if (array!![position].selected) {
                    num++
                } else {
                    num--
                }
                LogUtils.print("num:" + num)
                // With num at 3 the label reads the base text followed by "(3)"; at 0 the count is
                // dropped.
                if (num > 0) {
                    tv_confirm!!.setText("完成(" + num + ")")
                } else {
                    tv_confirm!!.setText("完成")
                }
                // Only the tapped row is refreshed.
                liv!!.notifyPosition(position)
            }
        })
    }

    /**
     * Must equal the number of entities whose selected flag is true; only the item click listener
     * changes it.
     */
    private var num = 0
    private var tv_confirm: TextView? = null
    private var mQueue: RequestQueue? = null

}
