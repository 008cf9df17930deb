/*
 * Shows the logged-in user's social-circle feed in a NiuRecycleView with paged loading, plus a
 * reply box (ll_pinglun) for commenting. JiaoJiQuanAdapter calls commet() to open the box for a
 * post or for a reply to a user. send() posts the comment and, on success, appends it to that
 * post's comment_list. The feed, the page counter and the open comment target (blog_id,
 * appoint_user_id, commentEntity) are fragment state shared by these paths. The request queue is
 * created in onActivityCreated before initView and the first request, and stopped in
 * onDestroyView; the keyboard watcher is attached in onResume and removed in onPause.
 */
package com.brivanor.app.xiaoshiguang.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.JJQFaBiaoActivity
import com.brivanor.app.xiaoshiguang.JJQXiaoxiActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.adapter.JiaoJiQuanAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.htttp.result.CommentResult
import com.brivanor.app.xiaoshiguang.htttp.result.JJQResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

/**
 * 交际圈标签：登录用户和好友的交际圈（ArticleList type 1），评论框 ll_pinglun；
 * 标题栏左按钮打开交际圈消息，右按钮发表
 */
class JJQFragment : Fragment(), View.OnClickListener, View.OnLayoutChangeListener {
    private var position: Int = 0
    /**
     * The post being commented on; send() appends the server's new comment to its comment_list.
     */
    private var commentEntity: JiaoJiQuanEntity? = null
    /**
     * Target post id for send(); hidePinglun() resets it to "0".
     */
    private var blog_id = "0"
    /**
     * The user being replied to, or "0" for a plain comment on the post.
     */
    private var appoint_user_id = "0"
    /**
     * Height change in pixels that counts as the keyboard opening or closing. onResume sets it to
     * a third of the main activity's screen height, e.g. 1920 / 3 = 640.
     */
    private var keyHeight: Int = 0
    private var editText: EditText? = null
    private var liv: NiuRecycleView? = null
    private var mQueue: RequestQueue? = null
    var imageWidth: Int = 0
    var screenWidth: Int = 0
    private var adapter: JiaoJiQuanAdapter? = null
    /**
     * The list handed to the adapter. request() clears and refills it in place, and commet() and
     * the scroll listener flip show_caozuo on its items.
     */
    private val array = ArrayList<JiaoJiQuanEntity>()
    /**
     * Page being loaded, starting at 1. The load-more listener raises it before request(), and a
     * failed later page lowers it back.
     */
    private var page = 1
    /**
     * Message 5 redraws the list after a row's action panel has been closed.
     */
    private var handler: Handler? = null

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // A bottom that rises by more than keyHeight counts as the keyboard opening, e.g.
        // oldBottom 1800 to bottom 1000 is 800 > 640. Zero bottoms occur on first layout and are
        // skipped.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            view!!.findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            //判断为键盘隐藏事件
            hidePinglun()
        }
    }

    /**
     * Closes the reply box and clears the target. It runs when the keyboard hides and after a
     * comment has been sent.
     */
    private fun hidePinglun() {
        appoint_user_id = "0"
        blog_id = "0"
        editText!!.setText("")
        editText!!.hint = "请输入文字"
        view!!.findViewById<View>(R.id.ll_pinglun).visibility = View.GONE
        view!!.findViewById<View>(R.id.view_mask).visibility = View.GONE
    }

    /** 适配器调用：评论文章 bid，appoint_id 为 "0" 或被回复的用户 */
    fun commet(bid: String, appoint_id: String, name: String, entity: JiaoJiQuanEntity, index: Int) {
        position = index
        commentEntity = entity
        // The hint changes only when a name is given; with an empty name it keeps its current
        // text.
        if (name != "") {
            editText!!.hint = "" + "回复:" + name
        }
        // Closes at most one open action panel, the first one found, and asks the handler to
        // redraw.
        for (i in array.indices) {
            if (array[i].show_caozuo) {
                array[i].show_caozuo = false
                handler!!.sendEmptyMessage(5)
                break
            }
        }
        view!!.findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.ll_pinglun).visibility = View.VISIBLE
        editText!!.requestFocus()
        blog_id = bid
        appoint_user_id = appoint_id

        // SHOW_FORCED opens the keyboard even though focus was set in code and not by a touch.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left -> startActivity(Intent(context, JJQXiaoxiActivity::class.java))
            // Started for a result so that onActivityResult can reload from page 1 after a
            // successful publish.
            R.id.tool_ibtn_right -> startActivityForResult(Intent(context, JJQFaBiaoActivity::class.java), REQUEST_FABIAO)
            R.id.tv_send -> send()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_jjq, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The queue must exist before initView, which hands it to the adapter, and before
        // request() uses it.
        mQueue = Volley.newRequestQueue(context)
        initView()
        request()
    }

    override fun onDestroyView() {
        mQueue?.stop()
        super.onDestroyView()
    }

    override fun onPause() {
        // The layout listener is attached only while the fragment is resumed, so keyboard changes
        // are tracked only then.
        view?.findViewById<View>(R.id.rl_dongtai_parent)?.removeOnLayoutChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<View>(R.id.rl_dongtai_parent).addOnLayoutChangeListener(this)
        keyHeight = NiuActivityManager.getInstance().main.screenHeight!! / 3//偏移高度 用于判断键盘是否弹出收起
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 发表成功后从第一页重新加载
        if (requestCode == REQUEST_FABIAO && resultCode == Activity.RESULT_OK) {
            refresh()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Rounds to the nearest pixel, e.g. 135dp at density 3.0 gives 405.5, truncated to 405.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun initView() {
        val tool = view!!.findViewById<MyToolBar>(R.id.tool_jjq)
        tool.set(R.mipmap.like, R.mipmap.add_picture, "交际圈")
        tool.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        tool.findViewById<ImageButton>(R.id.tool_ibtn_right).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_send).setOnClickListener(this)
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    5 -> liv!!.notifyLoadMoreSuccessful(adapter!!.haveMore)
                }
            }
        }
        val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = wm.defaultDisplay.width
        editText = view!!.findViewById(R.id.edt_reply)
        editText!!.imeOptions = EditorInfo.IME_ACTION_SEND
        editText!!.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                send()
                true
            } else false
        }
        // Three images per row after 135dp of other space, e.g. (1080 - 405) / 3 = 225 pixels at
        // density 3.0.
        imageWidth = (screenWidth - dp2px(135f)) / 3
        liv = view!!.findViewById(R.id.liv_jjq)
        // Any scroll closes the first open action panel, the same way commet() does.
        liv!!.setOnScrollChangeListener { _, _, _, _, _ ->
            for (i in array.indices) {
                if (array[i].show_caozuo) {
                    array[i].show_caozuo = false
                    handler!!.sendEmptyMessage(5)
                    break
                }
            }
        }
        // The adapter is given the queue, the list view and this fragment, through which it
        // reaches commet().
        adapter = JiaoJiQuanAdapter(requireContext(), array, imageWidth, dp2px(195f), mQueue!!, liv!!, true, this)
        liv!!.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        // Load-more raises page first, and request() then builds its params from the new value.
        liv!!.setLoadMoreListener {
            page++
            request()
        }
        liv!!.setAdapter(adapter)
    }

    /** 从第一页重新加载（发表后、登录后） */
    fun refresh() {
        // request() clears the list only when the page-1 reply succeeds, so the old items stay on
        // failure.
        page = 1
        request()
    }

    /** 未登录时不请求 */
    private fun request() {
        val sp = requireContext().getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        // An empty token means no user is logged in, so nothing is requested.
        if (token == "")
            return
        val params = HashMap<String, String>()
        params["token"] = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params["page"] = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        params["type"] = AesUtils.encrypt("1", Constant.AES_KEY, Constant.AES_IV)
        params["user_id"] = AesUtils.encrypt(sp.getString(Constant.SP_USER_ID, ""), Constant.AES_KEY, Constant.AES_IV)
        // Captures the page this request is for, because page may change before the reply arrives.
        val loaded = page
        val request = GsonRequest(1, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_LIST, JJQResult::class.java, null,
                Response.Listener { o: JJQResult ->
                    if (o.code == 1) {
                        // Page 1 replaces the list; later pages are appended.
                        if (loaded == 1)
                            array.clear()
                        array.addAll(o.article_list)
                        // An empty page turns load-more off; any non-empty page leaves it on.
                        adapter!!.setMore(o.article_list.size > 0)
                        liv!!.notifyLoadMoreSuccessful(o.article_list.size > 0)
                    } else {
                        // Undoes the load-more increment only if no newer page was requested
                        // since. For example, if page 3 fails while page is still 3, page goes
                        // back to 2 and the next load-more asks for 3 again.
                        if (loaded > 1 && page == loaded) page--
                        context?.let { Toast.makeText(it, o.res, Toast.LENGTH_SHORT).show() }
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("JJQ-ERROR", error.message, error)
                    // Same rollback as for a reply whose code is not 1.
                    if (loaded > 1 && page == loaded) page--
                    context?.let { Toast.makeText(it, it.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() }
                })
        request.setParams(params)
        mQueue!!.add(request)
    }

    /** 提交评论（SubmitCommentFriend），成功后加到该文章的评论里 */
    private fun send() {
        val params = HashMap<String, String>()
        val sp = requireContext().getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        params["token"] = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params["article_id"] = AesUtils.encrypt(blog_id, Constant.AES_KEY, Constant.AES_IV)
        params["content"] = AesUtils.encrypt(editText!!.text.toString(), Constant.AES_KEY, Constant.AES_IV)
        params["appoint_user_id"] = AesUtils.encrypt(appoint_user_id, Constant.AES_KEY, Constant.AES_IV)
        val request = GsonRequest(1, HttpAddress.ADDRESS + HttpAddress.METHOD_SUBMIT_COMMENT_FRIEND, CommentResult::class.java, null,
                Response.Listener { o: CommentResult ->
                    if (o.code == 1) {
                        // The reply can arrive after the fragment's view is gone; in that case
                        // nothing is updated.
                        if (context == null || view == null) return@Listener
                        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(editText!!.windowToken, 0)
                        // Appends the server's new comment to the post picked in commet(), then
                        // clears the box and redraws.
                        commentEntity!!.comment_list.add(o.list)
                        hidePinglun()
                        liv!!.notifyLoadMoreSuccessful(adapter!!.haveMore)
                    } else {
                        context?.let { Toast.makeText(it, o.res, Toast.LENGTH_SHORT).show() }
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("JJQ-ERROR", error.message, error)
                    context?.let { Toast.makeText(it, it.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show() }
                })
        request.setParams(params)
        mQueue!!.add(request)
    }

    companion object {
        /**
         * Request code for the publish screen, matched in onActivityResult.
         */
        private const val REQUEST_FABIAO = 301
    }
}
