/*
 * Shows the detail page for one post, given by the "id" extra, with a paged comment list, a reply
 * box, a report entry and a share sheet for QQ, Qzone, WeChat chat, WeChat Moments and Weibo.
 * onCreate sets up the Volley queue, the share SDKs and a one-thread executor, then calls initView
 * and loads page 1 through request. Scrolling to the end bumps page and calls request again, and
 * the parsed result goes to RequestResponseListener. The reply target lives in appoint_user_id,
 * commentId and position. An adapter click or reply sets them, and onLayoutChange clears them when
 * the soft keyboard closes. Keyboard detection only works after onResume has set keyHeight and
 * registered the layout listener.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.connect.common.Constants
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.brivanor.app.xiaoshiguang.adapter.DongtaiDetailAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.PinglunEntity
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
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

class DongtaiDetailActivity : Base2Activity(), View.OnClickListener, View.OnLayoutChangeListener {


    /**
     * Volley queue created in onCreate; every request call adds its POST to it.
     */
    var mQueue: RequestQueue? = null
    /**
     * The pop_out animation, played on the ll_more panel when the mask is tapped to dismiss it.
     */
    private var animation: Animation? = null
    private var mTencent: Tencent? = null
    private var mSsoHandler: SsoHandler? = null
    private var shareHandler: WbShareHandler? = null
    /**
     * Single-thread pool that runs the WeChat shares in order, since each one may download a
     * thumbnail with readImage; onDestroy shuts it down.
     */
    private var executorService: ExecutorService? = null
    private var tool: MyToolBar? = null
    var liv: NiuRecycleView? = null
    private var adapter: DongtaiDetailAdapter? = null
    /**
     * The same list instance is handed to the adapter, so the adapter and the click handler index
     * the same comments.
     */
    var array: ArrayList<PinglunEntity>? = null
    var editText: EditText? = null
    /**
     * Id of the user being replied to, where "0" means no specific user. tv_fabiao and a keyboard
     * close both reset it to "0".
     */
    var appoint_user_id = "0"
    /**
     * Id of the comment being replied to, where "0" means none. It is set by an item click or
     * reply and cleared when the keyboard closes.
     */
    var commentId = "0"
    var position: Int = 0
    /**
     * Current comment page, starting at 1. onLoadMore raises it before requesting, and the error
     * listener takes it back.
     */
    var page = 1

    /**
     * Used only to delay hiding the more panel until after its exit animation has started.
     */
    val handler: Handler = object : Handler() {}


    /**
     * Width of one image cell: three per row after 40dp of padding. For example, 1080px at density
     * 3 gives (1080 - 120) / 3 = 320.
     */
    var imageWidth: Int = 0

    private var screenHeight: Int = 0
    /**
     * Minimum change in layout bottom that counts as the keyboard opening or closing. It is one
     * third of the screen height, set in onResume.
     */
    private var keyHeight = 0
    var screenWidth: Int = 0

    /**
     * Share title, icon URL and link, read when a share button is tapped. All three start empty.
     */
    var share_title = ""
    var share_icon = ""
    var share_content = ""

    /**
     * Converts dp to px by multiplying by the density and adding 0.5 before truncating, which
     * rounds half up. For example, 40dp at density 2.75 gives 110 + 0.5, which becomes 110.
     */
    fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dongtai_detail)
        mQueue = Volley.newRequestQueue(this)
        animation = AnimationUtils.loadAnimation(this@DongtaiDetailActivity, R.anim.pop_out)
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this@DongtaiDetailActivity)
        val mAuthInfo = AuthInfo(this@DongtaiDetailActivity, "YOUR_WEIBO_APP_KEY", "http://www.app.example", "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write")
        // The Weibo SDK is installed before SsoHandler and WbShareHandler are built, because both
        // rely on it.
        WbSdk.install(this@DongtaiDetailActivity, mAuthInfo)
        mSsoHandler = SsoHandler(this@DongtaiDetailActivity)
        shareHandler = WbShareHandler(this@DongtaiDetailActivity)
        // The share handler is registered before any shareMessage call in onClick.
        shareHandler!!.registerApp()
        shareHandler!!.setProgressColor(0x33b5e5)

        executorService = Executors.newFixedThreadPool(1)

        // initView creates array and liv, and the error listener in request uses liv, so it must
        // run before the first request.
        initView()
        val wm1 = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = wm1.defaultDisplay.width
        imageWidth = (screenWidth - dp2px(40f)) / 3

        // first = true and clear = false load page 1 without the load-more rollback.
        request(true, false)
    }

    private fun initView() {
        // The list is created before the adapter so the adapter receives this exact instance.
        array = ArrayList()
        tool = findViewById(R.id.tool_xiangxi)
        tool!!.set(R.mipmap.back, R.mipmap.store_more, "动态详情")
        tool!!.findViewById<View>(R.id.tool_ibtn_left).setOnClickListener(this)
        tool!!.findViewById<View>(R.id.tool_ibtn_right).setOnClickListener(this)
        findViewById<View>(R.id.ll_jubao).setOnClickListener(this)
        findViewById<View>(R.id.ll_share).setOnClickListener(this)
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        findViewById<View>(R.id.rl_qq).setOnClickListener(this)
        findViewById<View>(R.id.rl_qq_zone).setOnClickListener(this)
        findViewById<View>(R.id.rl_wx).setOnClickListener(this)
        findViewById<View>(R.id.rl_pyq).setOnClickListener(this)
        findViewById<View>(R.id.rl_weibo).setOnClickListener(this)
        findViewById<View>(R.id.btn_quxiao).setOnClickListener(this)

        liv = findViewById(R.id.liv_dongtai)
        adapter = DongtaiDetailAdapter(this@DongtaiDetailActivity, array!!, this@DongtaiDetailActivity)
        adapter!!.setListener(object : DongtaiDetailAdapter.OnRecyclerViewItemClickListener {

            // An item tap opens the reply box for that comment. It records its comment id and
            // index but leaves appoint_user_id unchanged.
            override fun onClick(view: View,position: Int) {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<View>(R.id.edt_reply).visibility = View.VISIBLE
                // editText is assigned further down in initView, but this runs only on a later
                // tap, when it is already set.
                editText!!.hint = "回复:" + array!![position].name
                commentId = array!![position].comment_id
                this@DongtaiDetailActivity.position = position


                editText!!.requestFocus()
                //自动弹出键盘
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.isActive
                inputManager.showSoftInput(editText,InputMethodManager.SHOW_FORCED)
            }
        })
        liv!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        liv!!.adapter = adapter
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            // The page is raised before the request. If the request fails, the error listener
            // takes it back so the same page is retried.
            override fun onLoadMore() {
                page++
                request(false,false)
            }

        })
        editText = findViewById(R.id.edt_reply)
        editText!!.imeOptions = EditorInfo.IME_ACTION_SEND
        // The IME action is set to SEND, and EditorActionListener handles that send key.
        editText!!.setOnEditorActionListener(EditorActionListener(this));
        findViewById<View>(R.id.tv_fabiao).setOnClickListener(this)
    }

    private fun initData() {

    }

    /**
     * Builds the POST for one page of the post detail. The token, post id, lat, lng and page are
     * each AES-encrypted with the shared key and IV. The first and clear flags go to
     * RequestResponseListener, which handles the parsed NearByBlogsDetailResult.
     */
    fun request(first:Boolean,clear:Boolean) {
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN,"")
        // Location is read from the main activity held by NiuActivityManager.
        val lat = NiuActivityManager.getInstance().main.lat.toString()
        val lng = NiuActivityManager.getInstance().main.lng.toString()

        val jiami_token = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        // The same "id" extra is later passed to the report screen.
        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
        val jiami_lat = AesUtils.encrypt(lat,Constant.AES_KEY,Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(lng,Constant.AES_KEY,Constant.AES_IV)
        val jiami_page = AesUtils.encrypt(page.toString(),Constant.AES_KEY,Constant.AES_IV)
        params.put("token",jiami_token)
        params.put("blogs_id",jiami_id)
        params.put("lng",jiami_lng)
        params.put("lat",jiami_lat)
        params.put("page",jiami_page)
        val request = GsonRequest(com.android.volley.Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_BLOGS_DETAIL, NearByBlogsDetailResult::class.java, null,
                RequestResponseListener<NearByBlogsDetailResult>(this@DongtaiDetailActivity,first,clear), Response.ErrorListener { error ->
            System.out.print("error $error")
            // Only a failed load-more (not first, not clear) past page 1 is rolled back. For
            // example, if page 2 fails, page returns to 1 and the next scroll asks for 2 again.
            if (!first && !clear && page > 1) page--
            liv!!.notifyLoadMoreSuccessful(false)
            Toast.makeText(this@DongtaiDetailActivity, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        // Params are attached before the request is queued.
        request.setParams(params)
        mQueue!!.add(request)

    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left ->

                finish()

            // Opens the more panel (report and share) behind the dim mask.
            R.id.tool_ibtn_right -> {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_more).visibility = View.VISIBLE
            }
            R.id.view_mask ->

                if (findViewById<View>(R.id.ll_more).visibility == View.VISIBLE) {
                    //隐藏页面
                    findViewById<View>(R.id.view_mask).setVisibility(View.INVISIBLE)
                    if (findViewById<View>(R.id.ll_more).getVisibility() == View.VISIBLE) {
                        // Hides the panel 300 ms after the pop_out animation starts, so it stays
                        // visible while the animation runs.
                        handler.postDelayed({
                            findViewById<View>(R.id.ll_more).setVisibility(View.INVISIBLE)
                            findViewById<View>(R.id.view_mask).setVisibility(View.INVISIBLE)
                        }, 300)
                        // The old animation is cleared first so that a repeated tap restarts
                        // pop_out.
                        findViewById<View>(R.id.ll_more).clearAnimation()
                        findViewById<View>(R.id.ll_more).startAnimation(animation)
                    }
                } else {
                    editText!!.clearFocus()
                    val immStyle = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    immStyle.isActive
                    // Hiding the keyboard makes the root layout grow, and onLayoutChange then
                    // clears the reply state and hides the input.
                    immStyle.hideSoftInputFromWindow(editText!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

            R.id.ll_jubao -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<View>(R.id.ll_more).visibility = View.INVISIBLE
                val intentJubao = Intent(this@DongtaiDetailActivity, JubaoActivity::class.java)
                val intent = intent
                val id = intent.getStringExtra("id")
                intentJubao.putExtra("id", id)
                // Opens the report screen for this post with report_type "2".
                intentJubao.putExtra("report_type", "2")
                startActivity(intentJubao)
            }
            R.id.tv_fabiao -> {
                findViewById<View>(R.id.view_mask).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.edt_reply).setVisibility(View.VISIBLE)
                editText!!.requestFocus()
                // A new top-level comment targets no user. commentId is not touched here; it was
                // last reset when the keyboard closed.
                appoint_user_id = "0"
                //自动弹出键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.isActive
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            }
            R.id.ll_share -> {
                // The more panel is set to GONE and the bottom share sheet is shown over the mask.
                findViewById<View>(R.id.ll_more).visibility = View.GONE
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_bottom_share).visibility = View.VISIBLE
            }
            R.id.rl_qq -> {


                val params = Bundle()
                // Default QQ share: title, link and network image come from the share fields, and
                // the summary is a fixed text.
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                params.putString(QQShare.SHARE_TO_QQ_TITLE, share_title)// 标题
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "快来一起免费开店，跟我一起赚钱吧")// 摘要
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_content)// 内容地址
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, share_icon)// 网络图片地址
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "测试应用222222")// 应用名称
                // Share results are reported to LoginActivity.BaseUiListener.
                mTencent!!.shareToQQ(this@DongtaiDetailActivity, params, LoginActivity.BaseUiListener())
            }
            R.id.rl_qq_zone -> {
                val pbParams = Bundle()
                pbParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                pbParams.putString(QQShare.SHARE_TO_QQ_TITLE, share_title)// 标题
                pbParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, "快来一起免费开店，跟我一起赚钱吧")// 摘要
                pbParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_content)// 内容地址
                val imgUrlList = ArrayList<String>()
                imgUrlList.add(share_icon)
                // Qzone takes its images as a list, so the single icon URL is wrapped in a
                // one-element list.
                pbParams.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrlList)// 图片地址
                mTencent!!.shareToQzone(this@DongtaiDetailActivity, pbParams, LoginActivity.BaseUiListener())
            }
            // Runs on the executor because readImage makes a blocking HTTP call, which Android
            // does not allow on the main thread.
            R.id.rl_wx -> executorService!!.execute {
                val api = WXAPIFactory.createWXAPI(this@DongtaiDetailActivity, Params.APPID, true)
                api.registerApp(Params.APPID)
                val wbgpage2 = WXWebpageObject()
                wbgpage2.webpageUrl = share_content
                val msg = WXMediaMessage(wbgpage2)
                msg.title = share_title
                msg.description = "快来一起免费开店，跟我一起赚钱吧"
                try {
                    msg.thumbData = readImage(share_icon)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val req = SendMessageToWX.Req()
                val bundle = Bundle()
                bundle.putInt("from", 1)
                req.transaction = buildTransaction("webpage")
                req.message = msg
                // WXSceneSession sends to a chat. The Moments branch below differs only in using
                // WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)
            }
            R.id.rl_pyq -> executorService!!.execute(Runnable {
                val api = WXAPIFactory.createWXAPI(this@DongtaiDetailActivity, Params.APPID, true)
                api.registerApp(Params.APPID)
                val wbgpage2 = WXWebpageObject()
                wbgpage2.webpageUrl = share_content
                val msg = WXMediaMessage(wbgpage2)
                msg.title = share_title
                msg.description = "快来一起免费开店，跟我一起赚钱吧"
                try {
                    msg.thumbData = readImage(share_icon)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val req1 = SendMessageToWX.Req()
                val bundle1 = Bundle()
                bundle1.putInt("from", 1)
                req1.transaction = buildTransaction("webpage")
                req1.message = msg
                req1.scene = SendMessageToWX.Req.WXSceneTimeline
                api.sendReq(req1)
            })
            R.id.rl_weibo -> {
                val textObject = TextObject()
                textObject.title = share_title
                // Weibo gets plain text: the fixed line followed by the share link, which is also
                // set as the action URL.
                textObject.text = "快来一起免费开店，跟我一起赚钱吧  " + share_content
                textObject.actionUrl = share_content
                val weiboMessage = WeiboMultiMessage()
                weiboMessage.textObject = textObject

                shareHandler!!.shareMessage(weiboMessage, true)
            }
            R.id.btn_quxiao -> {
                findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                findViewById<View>(R.id.ll_bottom_share).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Results with Constants.REQUEST_LOGIN go to the QQ SDK. Every other request code goes to the
     * Weibo SSO handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == Constants.REQUEST_LOGIN) {
            mTencent!!.onActivityResult(requestCode, resultCode, intent)
        }
        else {
            mSsoHandler!!.authorizeCallBack(requestCode, resultCode, intent)
        }
    }

    @Throws(Exception::class)
    fun readImage(path: String): ByteArray {
        LogUtils.print("readImage")
        val url = URL(path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "GET"
            conn.connectTimeout = 5000
            val inStream = conn.inputStream
            // use closes the input stream after readStream returns or throws.
            return inStream.use { readStream(it) }
        } finally {
            conn.disconnect()
        }
    }

    @Throws(Exception::class)
    fun readStream(inStream: InputStream): ByteArray {
        LogUtils.print("readStream")
        val outSteam = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = 0
        len = inStream.read(buffer)
        LogUtils.print("readStream:111")
        while (len != -1) {
            outSteam.write(buffer, 0, len)
            len = inStream.read(buffer)
        }
        outSteam.close()
        inStream.close()
        return outSteam.toByteArray()
    }

    // 生成微信请求的 transaction 标识
    private fun buildTransaction(type: String?): String {
        // A type prefix plus the current milliseconds, such as "webpage" followed by the digits,
        // so that each WeChat request gets its own tag.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Sets the reply target from the given comment id, user id and display name, then shows the
     * input and requests the keyboard. The mask is not shown here; onLayoutChange shows it once
     * the keyboard shrinks the layout.
     */
    fun reply(commentId: String, appoint: String, appName: String, index: Int) {
        this.appoint_user_id = appoint
        this.commentId = commentId
        editText!!.hint = "回复:$appName"
        editText!!.visibility = View.VISIBLE

        LogUtils.print("focus:" + editText!!.requestFocus())

        //自动弹出键盘
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        this.position = index
        LogUtils.print("position:$position")
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Detects the keyboard from the root layout's bottom edge. Zero values, as on a first
        // layout, are ignored. For example, with a 1920px screen keyHeight is 640, so a bottom
        // change from 1800 to 1000 (800 px) counts as opening.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {

            findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
        }
        else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            //关闭时，清空回复的人的id和回复评论的id
            appoint_user_id = "0"
            commentId = "0"
            editText!!.setText("")
            editText!!.hint = "请输入文字"
            editText!!.setVisibility(View.INVISIBLE)
            findViewById<View>(R.id.view_mask).setVisibility(View.INVISIBLE)
        }
    }

    override fun onResume() {
        super.onResume()
        val contentView = findViewById<RelativeLayout>(R.id.rl_dongtai_parent)
        // The listener is added here, and keyHeight is computed just below, so keyboard detection
        // starts once the activity resumes.
        contentView!!.addOnLayoutChangeListener(this)
        val windowManager = getWindowManager()
        //获取屏幕的高度
        screenHeight = windowManager.defaultDisplay.height
        //软件盘弹起后所占高度阀值
        keyHeight = screenHeight / 3
    }

    override fun onDestroy() {
        // shutdown lets queued share tasks finish but accepts no new ones.
        executorService?.shutdown()
        super.onDestroy()
    }
}
