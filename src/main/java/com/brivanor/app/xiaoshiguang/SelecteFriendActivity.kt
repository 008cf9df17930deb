/*
 * Lists the user's friends with a search field that filters them by name, and opens
 * FriendInfoActivity for the tapped friend. array holds the full list loaded by request, array2
 * holds the current matches, and the adapter's data is switched between the two as the search text
 * changes. Tapping the search row hides the search hint views and reveals the edit field with the
 * keyboard. The detail screen is launched for a result with request code 401, carrying the
 * friend's user id and list position.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.SelectFriendAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.FriendEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyFriendListResule
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyToolBar

class SelecteFriendActivity : Base2Activity(), View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.rl_search -> {
                // Switch the search bar into input mode and show the keyboard
                if (findViewById<View>(R.id.view_search).visibility == View.VISIBLE) {
                    findViewById<View>(R.id.view_search).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_search).visibility = View.INVISIBLE
                    findViewById<EditText>(R.id.edt_content).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.edt_content).requestFocus();
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // SHOW_FORCED asks for the keyboard to be shown even though the field only
                    // just received focus programmatically.
                    imm.showSoftInput(findViewById<EditText>(R.id.edt_content)!!, InputMethodManager.SHOW_FORCED);
                }
            }
        }
    }

    private var liv: RecyclerView? = null
    private var adapter: SelectFriendAdapter? = null
    private var tool: MyToolBar? = null
    private var array: ArrayList<FriendEntity>? = null
    /**
     * Reused buffer for filter matches; it is cleared on each non-empty search rather than
     * reallocated.
     */
    private var array2: ArrayList<FriendEntity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selecte_friend)
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()

    }

    private fun initView() {
        array = ArrayList<FriendEntity>()
        array2 = ArrayList<FriendEntity>()
        findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener(this)
        tool = findViewById<MyToolBar>(R.id.tool) as MyToolBar
        tool!!.set(R.mipmap.back, 0, "选择好友")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById<RecyclerView>(R.id.liv) as RecyclerView

        // The adapter starts on array; the search watcher later replaces its data with array2 or
        // array again.
        adapter = SelectFriendAdapter(this, array!!, true)
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)
        adapter!!.setListener(object : SelectFriendAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(this@SelecteFriendActivity, FriendInfoActivity::class.java)
                // The id comes from adapter.data rather than array, so while a filter is active
                // the position indexes the filtered list.
                intent.putExtra("id", adapter!!.data[position].user_id)
                intent.putExtra("position", position)
                startActivityForResult(intent, 401);
            }
        })
        var editext = findViewById<EditText>(R.id.edt_content) as EditText
        editext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {// 搜索
                var s = editable
                // For a non-empty query array2 is rebuilt from array: with names "abc" and "xbz",
                // the query "b" keeps both and "ab" keeps only "abc".
                if (s!!.length > 0) {
                    array2!!.clear()
                    for (i in 0..array!!.size - 1) {
                        LogUtils.print("name:" + array!![i].name + "    select:" + s.toString() + "   have:" + array!![i].name.contains(s.toString()))
                        // String.contains here is case-sensitive, so "A" does not match "abc".
                        if (array!![i].name.contains(s.toString())) {
                            array2!!.add(array!![i])
                        }
                    }
                    adapter!!.data = array2!!
                    adapter!!.notifyDataSetChanged();
                } else {
                    adapter!!.data = array!!
                    adapter!!.notifyDataSetChanged();
                }
            }

            // Required by TextWatcher; filtering happens only after the text has changed.
            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
            }
        });
    }

    private var mQueue: RequestQueue? = null
    /**
     * Sends nothing when no token is stored; otherwise the token is AES-encrypted and posted as
     * the form field "token".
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
                            // Code 1 appends to array; while a filter is active the adapter shows
                            // array2, so new friends appear once the search text changes or is
                            // cleared.
                            if (resule.code == 1) {
                                array!!.addAll(resule.friend_list)
                                adapter!!.notifyDataSetChanged()
                            } else {
                                // Any other code shows the server's res message.
                                Toast.makeText(this@SelecteFriendActivity, resule.res, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    , object : Response.ErrorListener {
                // Network or parse failures log the error and show the network-check message.
                override fun onErrorResponse(volleyError: VolleyError?) {
                    System.out.print("error " + volleyError)
                    Toast.makeText(this@SelecteFriendActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                }
            })
            request.setParams(params)
            mQueue!!.add(request)
        }
    }


}
