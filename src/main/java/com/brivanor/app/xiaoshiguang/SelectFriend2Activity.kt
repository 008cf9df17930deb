/*
 * Shows the signed-in user's friends, lets them filter the list by name, and sends a share message
 * to the friend they pick. onCreate creates a Volley queue, wires views and the adapter in
 * initView, then request() posts the stored token, encrypted with AesUtils, and appends the
 * returned friends to array. Tapping a row opens a confirm popup and stores that friend's id, name
 * and head in fields. The send button builds a CustomizeMessage from those fields and the intent's
 * share extras, then sends it through RongIM as a private message. Typing in the search box
 * switches adapter.data between array and the filtered array2.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.adapter.SelectFriendAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.FriendEntity
import com.brivanor.app.xiaoshiguang.htttp.result.MyFriendListResule
import com.brivanor.app.xiaoshiguang.rong.CustomizeMessage
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import java.util.ArrayList
import java.util.HashMap

class SelectFriend2Activity : Base2Activity(), View.OnClickListener {

    /**
     * Full friend list: request() fills it, and initView hands it to the adapter; array2 holds the
     * current search matches.
     */
    private var array: ArrayList<FriendEntity>? = null
    private var tool: MyToolBar? = null
    private var liv: RecyclerView? = null
    private var adapter: SelectFriendAdapter? = null
    private var mQueue: RequestQueue? = null
    private var img_head: ImageView? = null
    private var tv_name: TextView? = null
    /**
     * Set by the row-click listener and read by the send button; they stay empty until a row has
     * been tapped.
     */
    private var targetId = ""
    private var name = ""
    private var head = ""
    private var array2: ArrayList<FriendEntity>? = null
    override fun onClick(v: View?) {
        // Routes the toolbar back button, the popup's send and cancel buttons, and the search bar.
        // Any other id falls through with no effect.
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
            R.id.tv_send -> {
                // The popup and mask are hidden before sending, so the screen does not wait on the
                // send result.
                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_pop).visibility = View.GONE
                // The target comes from the stored row fields and the sender from the main
                // activity's user. shareType defaults to 0 when the extra is absent. The string
                // extras are null when the caller did not supply them.
                val me = CustomizeMessage(targetId, name, head, NiuActivityManager.getInstance().getMain().user_id, NiuActivityManager.getInstance().getMain().user_name, "extra", intent.getIntExtra("shareType", 0), intent.getStringExtra("shareName"), intent.getStringExtra("shareDes"), intent.getStringExtra("shareAvatar"), intent.getStringExtra("content"), intent.getStringExtra("valueId"))
                LogUtils.print("send:    " + me.toString())
                // None of the three callbacks updates the screen; they only log, so the user sees
                // no result either way.
                RongIM.getInstance().sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, me),
                        "pushContent", "pushData", object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(message: Message?) {
                        LogUtils.print("onAttached")
                    }

                    override fun onSuccess(message: Message?) {
                        LogUtils.print("onSuccess")
                    }

                    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                        LogUtils.print("onError:" + errorCode!!.message)
                    }
                })
            }
            // Cancel only hides the popup; the stored friend fields remain until the next row tap
            // overwrites them.
            R.id.tv_cancel2 -> {
                findViewById<View>(R.id.view_mask).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_pop).visibility = View.GONE
            }
            // Acts only while the view_search placeholder is visible. It hides the placeholder and
            // its label, shows the edit box, focuses it and forces the keyboard. After that,
            // view_search is INVISIBLE, so later taps do nothing.
            R.id.rl_search -> if (this@SelectFriend2Activity.findViewById<View>(R.id.view_search).visibility == View.VISIBLE) {
                this@SelectFriend2Activity.findViewById<View>(R.id.view_search).visibility = View.INVISIBLE
                this@SelectFriend2Activity.findViewById<TextView>(R.id.tv_search).visibility = View.INVISIBLE
                this@SelectFriend2Activity.findViewById<EditText>(R.id.edt_content).visibility = View.VISIBLE
                this@SelectFriend2Activity.findViewById<EditText>(R.id.edt_content).requestFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this@SelectFriend2Activity.findViewById<EditText>(R.id.edt_content)!!, InputMethodManager.SHOW_FORCED)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friend2)
        // Created before request(), which adds to it through !!.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    override fun onDestroy() {
        // The filter matches every request, so pending calls are dropped and their listeners
        // cannot touch the adapter or show toasts after destroy.
        mQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mQueue?.stop()
        super.onDestroy()
    }

    @SuppressLint("WrongViewCast")
    private fun initView() {
        array = ArrayList<FriendEntity>()
        array2 = ArrayList<FriendEntity>()
        val rl_search = findViewById<RelativeLayout>(R.id.rl_search) as RelativeLayout
        rl_search.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send).setOnClickListener(this)
        // Both views are looked up inside rl_pop so the popup's own icon and tv_name are found,
        // not a view with the same id elsewhere in the layout.
        img_head = findViewById<RelativeLayout>(R.id.rl_pop).findViewById<ImageView>(R.id.icon)
        tv_name = findViewById<RelativeLayout>(R.id.rl_pop).findViewById<TextView>(R.id.tv_name)
        tool = findViewById<MyToolBar>(R.id.tool)
        tool!!.set(R.mipmap.back, 0, "选择好友")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById<RecyclerView>(R.id.liv_select_friend)
        // The adapter starts on array, which stays empty until request() returns.
        adapter = SelectFriendAdapter(this, array!!, true)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
        adapter!!.setListener(object : SelectFriendAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Shows the mask and popup, then fills them from the tapped row.
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_pop).visibility = View.VISIBLE

                // Positions index into adapter.data, which may be the filtered array2 rather
                // than array, so rows are read through the adapter.
                Glide.with(this@SelectFriend2Activity)
                        .load(adapter!!.data[position].head)
                        .into(img_head)
                tv_name!!.text = adapter!!.data[position].name
                name = adapter!!.data[position].name
                targetId = adapter!!.data[position].user_id
                head = adapter!!.data[position].head

            }
        })
        val edt_content = findViewById<EditText>(R.id.edt_content) as EditText
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Shows only the friends whose name contains the typed text, or all of them when empty
            override fun afterTextChanged(editable: Editable?) {
                // array2 is rebuilt from scratch on every edit. The match is case-sensitive: with
                // friends "Anna" and "Ben", typing "n" keeps both, while "A" keeps only Anna.
                // Clearing the box restores the full array.
                if (editable!!.length > 0) {
                    array2!!.clear()
                    for (i in array!!.indices) {
                        LogUtils.print("name:" + array!![i].name + "    select:" + editable.toString() + "   have:" + array!![i].name.contains(editable.toString()))
                        if (array!![i].name.contains(editable.toString())) {
                            array2!!.add(array!![i])
                        }
                    }
                    // While a filter is active, friends that request() appends to array do not
                    // appear until the text changes again.
                    adapter!!.data = array2!!
                    adapter!!.notifyDataSetChanged()
                } else {
                    adapter!!.data = array!!
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
    }

    private fun request() {
        val map = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // With no stored token, no request is made, and the list stays empty with no message.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        if (token != "") {
            // The token is encrypted with Constant.AES_KEY and AES_IV and sent as the "token" POST
            // parameter.
            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            map["token"] = jiami_token
            val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_FRIEND_LIST, MyFriendListResule::class.java, null, Response.Listener<MyFriendListResule> { friendListResule ->
                if (friendListResule.code == 1) {
                    // A code of 1 marks success. The friends are appended, not replaced, so the
                    // list assumes request() runs only once, from onCreate.
                    array!!.addAll(friendListResule.friend_list)
                    adapter!!.notifyDataSetChanged()
                } else {
                    // For any other code, the server's res text is shown.
                    Toast.makeText(this@SelectFriend2Activity, friendListResule.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { volleyError ->
                System.out.print("error " + volleyError)
                // Network or parse failures show a generic check-your-network string resource.
                Toast.makeText(this@SelectFriend2Activity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
            // The parameters are attached before the request is queued; Volley then delivers
            // either listener on the main thread.
            request.setParams(map)
            mQueue!!.add(request)
        }
    }
}
