/*
 * Shows one user's social-circle posts in a paged list and lets the viewer post comments or
 * replies on them. onCreate creates the Volley queue, then initView wires the toolbar, the reply
 * box and the list adapter, and request loads page 1. The list's load-more callback bumps page and
 * calls request again, which appends to the shared array the adapter displays. The adapter calls
 * commet to aim the reply box at a post and a user and to raise the keyboard. onLayoutChange reads
 * root-layout height changes as keyboard show or hide, and on hide resets the reply target;
 * sending from the box posts an encrypted comment and appends the server's copy to that post.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.adapter.UserJiaoJiQuanAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.htttp.result.CommentResult
import com.brivanor.app.xiaoshiguang.htttp.result.JJQResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

class UserJJQActivity : Base2Activity(), View.OnClickListener, View.OnLayoutChangeListener {
    private var position: Int = 0
    private var commentEntity: JiaoJiQuanEntity? = null
    /**
     * Post id the next comment is sent to; set by commet and put back to "0" when the keyboard
     * hides.
     */
    private var blog_id = "0"
    /**
     * User being replied to; set together with blog_id and reset to "0" on the same keyboard-hide
     * path.
     */
    private var appoint_user_id = "0"
    /**
     * Height change that counts as the keyboard opening or closing, set in onResume to a third of
     * the screen height.
     */
    private var keyHeight: Int = 0
    private var screenHeight: Int = 0
    private var editText: EditText? = null
    private var tool: MyToolBar? = null
    private var liv: NiuRecycleView? = null
    private var mQueue: RequestQueue? = null
    /**
     * Thumbnail width passed to the adapter, computed once in initView from screenWidth.
     */
    var imageWidth: Int = 0
    var screenWidth: Int = 0
    private var adapter: UserJiaoJiQuanAdapter? = null
    /**
     * Backing list shared with the adapter; every loaded page is appended here, so it grows across
     * load-more calls.
     */
    private var array: ArrayList<JiaoJiQuanEntity>? = null
    /**
     * Page number sent to the server; starts at 1 and is incremented before each load-more
     * request.
     */
    private var page = 1
    /**
     * Message 5 asks this handler to refresh the list; it is created in initView, so commet and
     * the scroll listener rely on initView having run.
     */
    private var handler: Handler? = null

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Bottom shrinking by more than keyHeight means the keyboard opened, e.g. screenHeight
        // 1920 gives keyHeight 640, and a bottom going from 1800 to 1000 (800 > 640) shows the
        // mask. A zero on either side is skipped as a first layout pass.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            //判断为键盘隐藏事件
            appoint_user_id = "0"
            blog_id = "0"
            editText!!.setText("")
            editText!!.hint = "请输入文字"
            editText!!.visibility = View.INVISIBLE
            findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
        }
    }

    /**
     * Called from the adapter to target a reply: remembers the post and its index, uses name for
     * the hint when non-empty, stores the ids the send action will read, then reveals the reply
     * box and forces the keyboard up.
     */
    fun commet(bid: String, appoint_id: String, name: String, entity: JiaoJiQuanEntity, index: Int) {
        position = index
        commentEntity = entity
        if (name != "") {
            editText!!.hint = "" + "回复:" + name
        }
        // Closes the first post whose operation menu is open and refreshes the list via message 5;
        // the loop stops at the first match.
        for (i in array!!.indices) {
            if (array!![i].show_caozuo) {
                array!![i].show_caozuo = false
                handler!!.sendEmptyMessage(5)
                break
            }
        }
        findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        findViewById<EditText>(R.id.edt_reply).visibility = View.VISIBLE
        editText!!.requestFocus()
        blog_id = bid
        appoint_user_id = appoint_id

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.isActive
        // Raising the keyboard shrinks the layout, which makes onLayoutChange show the mask.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> finish()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_jjq)
        // The queue must exist before initView, because the adapter is built with mQueue!!.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    override fun onResume() {
        super.onResume()
        // The layout-change listener is attached here, so keyboard detection only works while the
        // activity is resumed.
        findViewById<RelativeLayout>(R.id.rl_dongtai_parent).addOnLayoutChangeListener(this)
        val activityManager = NiuActivityManager.getInstance()
        // Takes the screen height from the main activity held by NiuActivityManager and fails if
        // it is null.
        screenHeight = activityManager.main.screenHeight!!
        keyHeight = screenHeight / 3//偏移高度 用于判断键盘是否弹出收起
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Rounds to the nearest pixel, e.g. 135dp at density 3.0 gives 405.5, truncated to 405.
        return (dpValue * scale + 0.5f).toInt()
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun initView() {
        tool = findViewById(R.id.base_tool)
        tool!!.set(R.mipmap.back, 0, "他的相册")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Refreshes the list with the adapter's current has-more flag, so closing a
                    // menu does not change load-more state.
                    5 -> liv!!.notifyLoadMoreSuccessful(adapter!!.getMore())
                    else -> {
                    }
                }
            }
        }
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = wm.defaultDisplay.width
        editText = findViewById(R.id.edt_reply)
        editText!!.imeOptions = EditorInfo.IME_ACTION_SEND
        editText!!.setOnEditorActionListener(TextView.OnEditorActionListener { v, i, event ->
            when (i) {
                // Action id 4 is EditorInfo.IME_ACTION_SEND, matching the imeOptions set above.
                4 -> {
                    val params = HashMap<String, String>()
                    val sp = this@UserJJQActivity.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                    val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                    // Each field is AES-encrypted with the same key and IV before it is sent;
                    // blog_id and appoint_user_id come from the last commet call.
                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_article_id = AesUtils.encrypt(this@UserJJQActivity.blog_id, Constant.AES_KEY, Constant.AES_IV)
                    val jiami_content = AesUtils.encrypt(editText!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
                    val jiami_appoint_user_id = AesUtils.encrypt(this@UserJJQActivity.appoint_user_id, Constant.AES_KEY, Constant.AES_IV)
                    LogUtils.print("article_id:" + this@UserJJQActivity.blog_id)
                    LogUtils.print("content:" + editText!!.text.toString())
                    LogUtils.print("appoint_user_id:" + this@UserJJQActivity.appoint_user_id)
                    params.put("token", jiami_token)
                    params.put("article_id", jiami_article_id)
                    params.put("content", jiami_content)
                    params.put("appoint_user_id", jiami_appoint_user_id)
                    // Method 1 matches Volley's Request.Method.POST; the response is parsed into
                    // CommentResult.
                    var request: GsonRequest<CommentResult> = GsonRequest(1, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_COMMENT_FRIEND,
                            CommentResult::class.java, null,
                            Response.Listener { o:CommentResult->
                                if (o.code == 1){
                                    ((this@UserJJQActivity.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager).hideSoftInputFromWindow(editText!!.windowToken, 0)
                                    editText!!.setText("")
                                    // Appends the server-returned comment to the post chosen in
                                    // commet, so the new comment shows without reloading the page.
                                    commentEntity!!.comment_list.add(o.list)
                                    // Hiding the keyboard just above also sets off the
                                    // onLayoutChange hide branch, which clears the reply target
                                    // and hides the box.
                                    liv!!.notifyLoadMoreSuccessful(adapter!!.haveMore)
                                }else{
                                    Toast.makeText(this@UserJJQActivity,o.res,Toast.LENGTH_SHORT).show()
                                }
                            },
                            Response.ErrorListener { error ->
                                Log.e("LOGIN-ERROR", error.message, error)
                                val htmlBodyBytes = error.networkResponse?.data
                                if (htmlBodyBytes != null) {
                                    Log.e("LOGIN-ERROR", String(htmlBodyBytes), error)
                                }
                                Toast.makeText(this@UserJJQActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            })
                    request.setParams(params)
                    mQueue!!.add(request)
                    // Consumes the send action so the editor does not run its default handling;
                    // other actions fall through and return false.
                    return@OnEditorActionListener true
                }
                else -> {
                }
            }
            false
        })
        // Splits the width left after 135dp of margins into three columns, e.g. 1080px at density
        // 3.0 gives (1080 - 405) / 3 = 225.
        imageWidth = (screenWidth - dp2px(135f)) / 3
        array = ArrayList()
        tool = findViewById(R.id.base_tool)
        tool!!.set(R.mipmap.back, 0, "Ta的交际圈")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_right).setOnClickListener(this)
        liv = findViewById(R.id.liv)
        // Any scroll closes the first open operation menu and refreshes the list.
        liv!!.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            for (i in array!!.indices) {
                if (array!![i].show_caozuo) {
                    array!![i].show_caozuo = false
                    handler!!.sendEmptyMessage(5)
                    break
                }
            }
        }
        // The adapter holds the same array instance, so the addAll in request is what makes new
        // posts visible.
        adapter = UserJiaoJiQuanAdapter(this@UserJJQActivity, array!!, imageWidth, dp2px(195f), mQueue!!, liv!!, true, this@UserJJQActivity)
        liv!!.setLayoutManager(LinearLayoutManager(this@UserJJQActivity, LinearLayoutManager.VERTICAL, false))
        // The page is bumped before the request, so the first load-more fetches page 2.
        liv!!.setLoadMoreListener { page++
            request()
        }
        liv!!.setAdapter(adapter)
    }

    /**
     * Fetches one page of the user whose id came in the intent extra "id", sending token, page,
     * type and user_id, each AES-encrypted.
     */
    private fun request() {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        // The type value is always "2" for this screen.
        val jiami_type = AesUtils.encrypt("2", Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        params.put("token", jiami_token)
        params.put("page", jiami_page)
        params.put("type", jiami_type)
        params.put("user_id", jiami_id)
        LogUtils.print("user_id:" + intent.getStringExtra("id"))
        var request: GsonRequest<JJQResult> = GsonRequest(1, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_LIST,
                JJQResult::class.java, null,
                Response.Listener { o:JJQResult->
                    if (o.code == 1){
                        array!!.addAll(o.article_list)
                        // An empty page turns off load-more, so paging stops after the first page
                        // that returns no posts.
                        adapter!!.setMore(o.article_list.size > 0)
                        liv!!.notifyLoadMoreSuccessful(o.article_list.size > 0)
                    }else{
                        // When code is not 1 the server's res message is shown, and array and page
                        // stay as they were.
                        Toast.makeText(this@UserJJQActivity,o.res,Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("LOGIN-ERROR", error.message, error)
                    val htmlBodyBytes = error.networkResponse?.data
                    if (htmlBodyBytes != null) {
                        Log.e("LOGIN-ERROR", String(htmlBodyBytes), error)
                    }
                    Toast.makeText(this@UserJJQActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })
        request.setParams(params)
        mQueue!!.add(request)
    }
}
