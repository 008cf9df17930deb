/*
 * Shows one shop blog post, chosen by the "id" intent extra, with a paged comment list loaded from
 * the server, and lets the user comment, reply, report and share. onCreate prepares the Volley
 * queue, the QQ and Weibo SDK handles and a one-thread executor, then initView wires the views and
 * request(true, false) posts for page 1, handing the result to ShopBlogDetailRequestListener. The
 * reply target lives in shared fields: commentId and appoint_user_id are set by tv_fabiao, the
 * adapter item listener or reply(), and onLayoutChange resets both to "0" when the keyboard
 * closes. Share handlers only read share_title, share_icon and share_content, which start empty
 * here.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.brivanor.app.xiaoshiguang.adapter.ShopBlogDetailAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.PinglunEntity
import com.brivanor.app.xiaoshiguang.htttp.result.ShopBlogDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView
import com.brivanor.app.xiaoshiguang.wxapi.Params

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The activity is its own click listener and its own layout-change listener, so every button and
 * the root layout route back into onClick and onLayoutChange.
 */
class ShopBlogDetailActivity : Base2Activity(), View.OnClickListener, View.OnLayoutChangeListener {
    private var mSsoHandler: SsoHandler? = null
    private var shareHandler: WbShareHandler? = null
    private var tool: MyToolBar? = null
    var liv: com.brivanor.app.xiaoshiguang.view.NiuRecycleView? = null
    /**
     * Set in onResume to a third of the screen height; a bottom edge moving by more than this
     * counts as the soft keyboard opening or closing.
     */
    private var keyHeight: Int = 0
    private var screenHeight: Int = 0
    var array: ArrayList<com.brivanor.app.xiaoshiguang.htttp.entity.PinglunEntity>? = null
    var appoint_user_id: String = "0"
    var editText:EditText?=null;


    /**
     * The root layout shrinks when the keyboard opens and grows back when it closes. With
     * keyHeight 640, a bottom moving from 1800 to 1000 (shift 800) shows the mask, and moving back
     * up by more than 640 hides the input. The zero checks skip passes where either bottom is 0.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {

            findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            // Clearing both ids means a target picked by reply() or an item tap lasts only while
            // the keyboard is up, so the next plain comment starts from "0".
            appoint_user_id = "0"
            commentId = "0"
            editText!!.setText("")
            editText!!.visibility = View.INVISIBLE
            findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
        }
    }


    private var executorService: ExecutorService? = null
    var share_title = ""
    var share_icon = ""
    var share_content = ""
    var commentId = "0"
    /**
     * view_mask no longer comes here directly: initView swaps in a listener that hides the
     * keyboard first and then calls this method.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {


            R.id.view_mask -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.INVISIBLE
            }
            // Swaps the more menu for the bottom share panel while keeping the mask, so a mask tap
            // or btn_quxiao can close the panel.
            R.id.ll_share -> {
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_bottom_share).visibility = View.VISIBLE
            }

            R.id.ll_jubao -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.INVISIBLE
                // Reporting passes the same post id this screen was opened with, plus the
                // report_type extra.
                startActivity(Intent(this@ShopBlogDetailActivity, JubaoActivity::class.java).putExtra("id", intent.getStringExtra("id")).putExtra("report_type", "3"))
            }
            // QQ sharing takes its fields from a Bundle; the SDK reports the outcome to
            // LoginActivity.BaseUiListener.
            R.id.rl_qq -> {
                val params = Bundle()
                params.putInt("req_type", 1)
                params.putString("title", share_title)// 标题
                params.putString("summary", "快来一起免费开店，跟我一起赚钱吧")// 摘要
                params.putString("targetUrl", share_content)// 内容地址
                params.putString("imageUrl", share_icon)// 图片地址
                params.putString("appName", "测试应用222222")// 应用名称
                mTencent!!.shareToQQ(this, params, LoginActivity.BaseUiListener())
            }
            R.id.rl_qq_zone -> {
                val params = Bundle()
                params.putInt("req_type", 1)
                params.putString("title", share_title)// 标题
                params.putString("summary", "快来一起免费开店，跟我一起赚钱吧")// 摘要
                params.putString("targetUrl", share_content)// 内容地址
                // Qzone takes imageUrl as a string list rather than the single string used for QQ.
                val imageUrls = arrayListOf(share_icon)

                params.putStringArrayList("imageUrl", imageUrls)

                mTencent!!.shareToQzone(this, params, LoginActivity.BaseUiListener())
            }
            // Runs on the executor because readImage does a blocking download. If the download
            // throws, the message still goes out without a thumbnail.
            R.id.rl_wx -> executorService!!.execute {
                val api = WXAPIFactory.createWXAPI(this@ShopBlogDetailActivity, Params.APPID, true)
                api.registerApp(Params.APPID)

                val wbgpage2 = WXWebpageObject()
                wbgpage2.webpageUrl = share_content
                val msg2 = WXMediaMessage(wbgpage2)
                msg2.title = share_title// 标题
                msg2.description = "快来一起免费开店，跟我一起赚钱吧"
                try {
                    val image = readImage(share_icon)
                    msg2.thumbData = image
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val req12 = SendMessageToWX.Req()
                val bundle = Bundle()
                bundle.putInt("from", 1)
                req12.transaction = buildTransaction("webpage")
                req12.message = msg2
                // WXSceneSession sends to a chat; the rl_pyq branch uses WXSceneTimeline instead
                // and is otherwise the same.
                req12.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req12)
            }
            R.id.rl_weibo -> {
                val textObj = TextObject()
                textObj.title = share_title
                // Only a TextObject is sent, so the link is appended to the text to make it
                // visible in the post.
                textObj.text = "快来一起免费开店，跟我一起赚钱吧" + "  " + share_content
                textObj.actionUrl = share_content
                val weboMessage = WeiboMultiMessage()
                weboMessage.textObject = textObj

                shareHandler!!.shareMessage(weboMessage, true)
            }
            // Same steps as rl_wx, including the off-main-thread thumbnail download; only the
            // target scene differs.
            R.id.rl_pyq -> executorService!!.execute {
                val api = WXAPIFactory.createWXAPI(this@ShopBlogDetailActivity, Params.APPID, true)
                api.registerApp(Params.APPID)

                val wbgpage2 = WXWebpageObject()
                wbgpage2.webpageUrl = share_content
                val msg2 = WXMediaMessage(wbgpage2)

                msg2.title = share_title// 标题
                msg2.description = "快来一起免费开店，跟我一起赚钱吧"
                try {
                    val image = readImage(share_icon)
                    msg2.thumbData = image
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val req12 = SendMessageToWX.Req()
                val bundle = Bundle()
                bundle.putInt("from", 1)
                req12.transaction = buildTransaction("webpage")
                req12.message = msg2
                req12.scene = SendMessageToWX.Req.WXSceneTimeline
                api.sendReq(req12)
            }

            R.id.tool_ibtn_left -> finish()
            R.id.tool_ibtn_right -> {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_more).visibility = View.VISIBLE
            }
            R.id.btn_quxiao -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_bottom_share).visibility = View.INVISIBLE

            }
            // Opens the input for a comment on the post itself: appoint_user_id goes back to "0",
            // and commentId keeps whatever the last keyboard close left, normally "0".
            R.id.tv_fabiao -> {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edt_reply).visibility = View.VISIBLE
                editText!!.requestFocus()
                appoint_user_id = "0"
                //打开软键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val isOpen = imm.isActive
                //isOpen若返回true，则表示输入法打开
                //强制弹出输入法
                imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN)
            }

        }
    }


    /**
     * Converts dp to pixels; adding 0.5 before truncation rounds. At density 3.0, 40dp gives
     * 120.5, so 120.
     */
    fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_blog_detail)
        // The queue has to exist before request() runs at the end of onCreate, because request()
        // dereferences mQueue.
        mQueue = Volley.newRequestQueue(this)
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        val mAuthInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.shop.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write")
        // WbSdk.install runs before the WbShareHandler is created and registered.
        WbSdk.install(this, mAuthInfo)
        mSsoHandler = SsoHandler(this)
        shareHandler = WbShareHandler(this)
        shareHandler!!.registerApp()
        shareHandler!!.setProgressColor(0x33B5E5)

        // A single thread runs share tasks one at a time, in click order.
        executorService = Executors.newFixedThreadPool(1)

        initView()

        val wm = this@ShopBlogDetailActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        screenWidth = wm.defaultDisplay.width

        // A third of the width left after 40dp. At 1080 px wide and density 3.0 this gives (1080 -
        // 120) / 3 = 320.
        imageWidth = (screenWidth - dp2px(40f)) / 3

        // First load: first is true and clear is false, so a failure here does not roll back page.
        request(true, false)
    }

    var imageWidth: Int = 0
    var screenWidth: Int = 0
    var mQueue: RequestQueue? = null
    var adapter: ShopBlogDetailAdapter? = null
    private fun initView() {
        array = ArrayList<PinglunEntity>();
        tool= findViewById <MyToolBar>(R.id.tool_xiangxi)
        tool!!.set(R.mipmap.back, R.mipmap.store_more, "动态详情")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_right).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_jubao).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(this)
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_qq).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_qq_zone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_wx).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_pyq).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_weibo).setOnClickListener(this)
        findViewById<Button>(R.id.btn_quxiao).setOnClickListener(this)

        liv = findViewById<NiuRecycleView>(R.id.liv_dongtai)


        adapter = ShopBlogDetailAdapter(this, array!!, this)
        adapter!!.setListener(object : ShopBlogDetailAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                findViewById<View>(R.id.view_mask).setVisibility(View.VISIBLE)
                findViewById<EditText>(R.id.edt_reply).setVisibility(View.VISIBLE)
                // An item tap targets that comment by id and leaves appoint_user_id unchanged.
                commentId = array!!.get(position).comment_id

                editText!!.requestFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val isOpen = imm.isActive()
                //isOpen若返回true，则表示输入法打开
                //强制弹出输入法
                imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN)
            }
        })
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
        // page is raised before the call. The error handler lowers it again for load-more calls,
        // so the next scroll asks for the same page.
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener {
            override fun onLoadMore() {
                page++
                request(false, false)
            }
        })


        editText = findViewById<EditText>(R.id.edt_reply)
        editText!!.imeOptions = EditorInfo.IME_ACTION_SEND
        // IME_ACTION_SEND puts a send key on the keyboard, and that action goes to
        // ShopBlogDetailEditorActionListener, which is given this activity.
        editText!!.setOnEditorActionListener(ShopBlogDetailEditorActionListener(this@ShopBlogDetailActivity))

        findViewById<TextView>(R.id.tv_fabiao).setOnClickListener(this)

        // Replaces the earlier this-listener on view_mask: it drops focus and hides the keyboard,
        // then still runs the view_mask branch of onClick to hide the overlays.
        findViewById<View>(R.id.view_mask).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                editText!!.clearFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText!!.getWindowToken(), 0)
                this@ShopBlogDetailActivity.onClick(v)
            }
        })


    }

    /**
     * Page numbers start at 1 and only change through load-more and its error rollback.
     */
    internal var page = 1
    /**
     * Every parameter is AES-encrypted with the same constant key and IV before the POST. The
     * token comes from shared preferences and defaults to an empty string. Location comes from the
     * main activity through NiuActivityManager. The first and clear flags are passed to the
     * success listener and also used on error.
     */
    internal fun request(first: Boolean, clear: Boolean) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)

        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val lat = NiuActivityManager.getInstance().getMain().getLat().toString()
        val lng = NiuActivityManager.getInstance().getMain().getLng().toString()
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"), Constant.AES_KEY, Constant.AES_IV)
        val jiami_lat = AesUtils.encrypt(lat, Constant.AES_KEY, Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(lng, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(), Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        params["shop_blogs_id"] = jiami_id
        params["lng"] = jiami_lng
        params["lat"] = jiami_lat
        params["page"] = jiami_page

        val request1 = GsonRequest<ShopBlogDetailResult>(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_BLOG_DETAIL, ShopBlogDetailResult::class.java, null,
                ShopBlogDetailRequestListener<ShopBlogDetailResult>(this, first, clear), object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                System.out.print("error " + volleyError)
                // Only a load-more call (both flags false) rolls back. If page 3 fails, page
                // becomes 2, and the next scroll asks for 3 again.
                if (!first && !clear) page--
                liv!!.notifyLoadMoreSuccessful(false)
                Toast.makeText(this@ShopBlogDetailActivity, this@ShopBlogDetailActivity.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()

            }
        })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    /**
     * Stores which comment and user the reply targets and the list index, then puts the name in
     * the hint and raises the keyboard. Unlike tv_fabiao, this does not show the mask itself;
     * onLayoutChange shows it once the keyboard shrinks the layout.
     */
    fun reply(commentId: String, appoint: String, appName: String, index: Int) {
        appoint_user_id = appoint
        this@ShopBlogDetailActivity.commentId = commentId
        position = index
        editText!!.hint = "回复:" + appName
        editText!!.visibility = View.VISIBLE
        editText!!.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN)
    }

    internal var position = 0

    private fun initData() {


    }

    /**
     * Downloads the share thumbnail with a GET and a 5-second connect timeout. The connection is
     * disconnected in finally even when reading throws, and exceptions reach the caller's catch.
     */
    @Throws(Exception::class)
    fun readImage(path: String): ByteArray {
        com.brivanor.app.xiaoshiguang.tool.LogUtils.print("readImage")
        val url = URL(path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "GET"
            conn.connectTimeout = 5000

            val inStream = conn.inputStream
            return inStream.use { readStream(it) }
        } finally {
            conn.disconnect()
        }
    }

    @Throws(Exception::class)
    fun readStream(inStream: InputStream): ByteArray {
        com.brivanor.app.xiaoshiguang.tool.LogUtils.print("readStream")// 将流转为字节数组
        val outSteam = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = -1
        len = inStream.read(buffer)
        com.brivanor.app.xiaoshiguang.tool.LogUtils.print("readStream:111")
        while (len != -1) {
            outSteam.write(buffer, 0, len)
            len = inStream.read(buffer)
        }
        outSteam.close()
        inStream.close()

        val b = outSteam.toByteArray()//图片的字节数组

        return b
    }

    /**
     * Gives each WeChat request a time-based id, such as "webpage" followed by the current
     * milliseconds, or just the milliseconds when type is null.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    private var mTencent: Tencent? = null


    /**
     * The keyboard threshold is measured here, not in onCreate. For a 1920 px tall display,
     * keyHeight is 640.
     */
    override fun onResume() {
        super.onResume()
        val rl = findViewById<RelativeLayout>(R.id.rl_dongtai_parent);
        rl.addOnLayoutChangeListener(this)
        // 键盘弹出判断阈值为屏幕高度的三分之一
        screenHeight = windowManager.defaultDisplay.height
        keyHeight = screenHeight / 3

    }

    /**
     * Stopping the queue halts its dispatch of pending requests. shutdown lets a running share
     * task finish but accepts no new ones.
     */
    override fun onDestroy() {
        mQueue?.stop()
        executorService?.shutdown()
        super.onDestroy()
    }
}
