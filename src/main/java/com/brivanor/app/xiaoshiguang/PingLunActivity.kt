/*
 * Shows one comment with its replies and lets the user post a reply either to the comment or to
 * one of its repliers. onCreate builds a request queue, then initView fills a header row from the
 * launching Intent's extras and wires up the list, the adapter and the reply editor. request()
 * then loads the replies into the shared array that the adapter displays. Tapping the publish
 * button or a reply opens the editor with appoint_user_id set to "0" or to that reply's user_id,
 * and the IME send action posts the reply and calls request() again on success. Every request
 * parameter is AES-encrypted with the same key and IV constants before it is sent.
 */
package com.brivanor.app.xiaoshiguang

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.adapter.PingLunAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.ReplyEntity
import com.brivanor.app.xiaoshiguang.htttp.result.ReplyResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import jp.wasabeef.glide.transformations.CropCircleTransformation

class PingLunActivity : Base2Activity(), View.OnClickListener, View.OnLayoutChangeListener {
    private var liv: NiuRecycleView? = null
    private var adapter: PingLunAdapter? = null
    /**
     * The adapter shows this list by reference, and request() clears and refills it in place, so
     * it must never be replaced after initView hands it to PingLunAdapter.
     */
    private var array: ArrayList<ReplyEntity>? = null
    private var tool: MyToolBar? = null
    /**
     * The send handler and request() both dereference this with !!, so it has to be built before
     * either runs, and onDestroy stops it.
     */
    var mQueue: RequestQueue? = null
    override fun onClick(p0: View?) {
        // initView registers this activity as the listener for both views, and any other id falls
        // through with no action.
        when (p0!!.id) {
            R.id.tool_ibtn_left -> finish()//返回
            R.id.tv_fabiao -> {
                // 编辑评论
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<View>(R.id.edt_reply).visibility= View.VISIBLE
                editText!!.requestFocus()
                // "0" addresses the reply to the comment itself rather than to a particular
                // replier, and the send handler encrypts whatever value this holds at send time.
                appoint_user_id = "0"
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (!manager.isActive) true
                // Toggles the soft keyboard to go with the newly shown editor, and onLayoutChange
                // then sees the root shrink and keeps the mask visible.
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ping_lun)
        // The queue must exist before request() below adds to it. initView must also come first,
        // because the response handler uses array!! and liv!!.
        mQueue = Volley.newRequestQueue(this)
        initView()
        request()
    }

    /**
     * Reloads the replies to the comment whose id arrived in the Intent extra "id". It sends the
     * stored token (an empty string if none is stored) and the latitude and longitude held by the
     * activity that NiuActivityManager returns as main.
     */
    fun request(){
        val params = HashMap<String,String>()
        val sp = getSharedPreferences(Constant.SP_USER,0)
        val token = sp.getString(Constant.SP_USER_TOKLEN,"")
        val jiami_token = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
        val jiami_lat = AesUtils.encrypt(NiuActivityManager.getInstance().main.lat.toString(),Constant.AES_KEY,Constant.AES_IV)
        val jiami_lng = AesUtils.encrypt(NiuActivityManager.getInstance().main.lng.toString(),Constant.AES_KEY,Constant.AES_IV)
        params["token"] = jiami_token
        params["comment_id"] = jiami_id
        params["lng"] = jiami_lng
        params["lat"] = jiami_lat

        val request1 = GsonRequest<ReplyResult>(Request.Method.POST,HttpAddress.ADDRESS + HttpAddress.METHOD_REPLY_ALL,ReplyResult::class.java,null,
                Response.Listener {
                    // On code 1 the array is replaced wholesale rather than appended to, so the
                    // repeated calls made after each posted reply never duplicate entries.
                    if(it.code==1){
                        array!!.clear()
                        array!!.addAll(it.list)
                        liv!!.notifyLoadMoreSuccessful(false)
                        liv!!.smoothScrollToPosition(0)
                    }else{
                        // Any other code shows the server's res text and leaves the list as it
                        // was.
                        Toast.makeText(this,it.res, Toast.LENGTH_SHORT).show()
                    }
                },Response.ErrorListener {
            System.out.print("error $it")
            // A network or parse failure only prints the error and shows the generic network
            // toast.
            Toast.makeText(this,getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request1.setParams(params)
        mQueue!!.add(request1)
    }

    private fun initView() {
        // The list is created before the adapter because the adapter receives this same instance.
        array = ArrayList()
        tool = findViewById(R.id.tool_pinglun) as MyToolBar
        tool!!.set(R.mipmap.back,0,"评论详情")
        tool!!.findViewById<View>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById(R.id.liv_pinglun) as NiuRecycleView
        findViewById<View>(R.id.tv_fabiao).setOnClickListener(this)
        adapter = PingLunAdapter(this, array!!)
        liv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        liv!!.adapter = adapter
        // The header reuses the reply row layout, inflated against the list without being
        // attached. Its divider and nested reply area are hidden and the padding view is shown.
        val head = LayoutInflater.from(this).inflate(R.layout.inflater_pinglun, liv, false)
        head.findViewById<View>(R.id.view_line).visibility = View.GONE
        head.findViewById<View>(R.id.ll_reply).visibility = View.GONE
        head.findViewById<View>(R.id.view_pad).visibility = View.VISIBLE
        Glide.with(this).load(intent.getStringExtra("head")).bitmapTransform(CropCircleTransformation(this)).into(head.findViewById(R.id.iv_head) as ImageView)
        (head.findViewById(R.id.tv_nickname) as TextView).text = intent.getStringExtra("name")
        (head.findViewById(R.id.tv_age) as TextView).text = intent.getStringExtra("age")
        (head.findViewById(R.id.tv_pinglun) as TextView).text = intent.getStringExtra("content")
        (head.findViewById(R.id.tv_info) as TextView).text = intent.getStringExtra("dis")+"·"+intent.getStringExtra("create_time")
        // A missing sex extra reads as 0, so it falls into the else branch and gets label_girl.
        if(intent.getIntExtra("sex",0)==1){//男
            head.findViewById<View>(R.id.tv_age).setBackgroundResource(R.mipmap.label_man)
        }else{//女
            head.findViewById<View>(R.id.tv_age).setBackgroundResource(R.mipmap.label_girl)
        }

        // A vip value of 1 shows tv_vip and 2 shows tv_vip_year, while any other value, including
        // a missing extra read as 0, shows neither. Both badge cases give the nickname the same
        // color.
        if (intent.getIntExtra("vip",0)==1) {
            head.findViewById<View>(R.id.tv_vip).visibility=View.VISIBLE
            head.findViewById<View>(R.id.tv_vip_year).visibility=View.GONE
            (head.findViewById(R.id.tv_nickname) as TextView).setTextColor(Color.parseColor("#F95643"))
        } else if (intent.getIntExtra("vip",0)==2) {
            head.findViewById<View>(R.id.tv_vip).visibility= View.GONE
            head.findViewById<View>(R.id.tv_vip_year).visibility=View.VISIBLE
            (head.findViewById(R.id.tv_nickname) as TextView).setTextColor(Color.parseColor("#F95643"))
        } else {
            head.findViewById<View>(R.id.tv_vip).visibility= View.GONE
            head.findViewById<View>(R.id.tv_vip_year).visibility=View.GONE
            (head.findViewById(R.id.tv_nickname) as TextView).setTextColor(Color.parseColor("#e1e1e1"))
        }

        liv!!.addHeaderView(head)
        adapter!!.setListener(object : PingLunAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                findViewById<View>(R.id.edt_reply).visibility= View.VISIBLE
                editText!!.requestFocus()
                // The tapped reply becomes the addressee, with its user_id looked up by the
                // adapter-reported position in the array the adapter shows.
                appoint_user_id = array!![position].user_id
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (!manager.isActive) true
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }

        })
        liv!!.setLoadMoreListener(object : NiuRecycleView.AutoLoadMoreListener{
            override fun onLoadMore() {

            }

        })
        // editText is assigned here, so the click handlers that use editText!! rely on initView
        // having run first.
        editText = findViewById(R.id.edt_reply) as EditText //回复评论
        editText!!.imeOptions = EditorInfo.IME_ACTION_SEND
        editText!!.setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                when(p1){
                    // Only the send action is handled, and returning true consumes it. Other
                    // actions return false so their default handling still happens.
                    EditorInfo.IME_ACTION_SEND -> {
                        val params = HashMap<String,String>()
                        val token = getSharedPreferences(Constant.SP_USER,Activity.MODE_PRIVATE).getString(Constant.SP_USER_TOKLEN,"")
                        // An empty stored token means no login, so the login screen opens and
                        // nothing is sent, while the typed text stays in the editor.
                        if(token==""){//未登录
                            val intent = Intent(this@PingLunActivity, LoginActivity::class.java)
                            startActivity(intent)
                            return true
                        }
                        val jiami_token = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
                        val jiami_article_id = AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
                        // appoint_user_id holds "0" or a tapped reply's user_id, whichever was set
                        // last; onLayoutChange also resets it to "0" when the keyboard closes.
                        val jiami_app = AesUtils.encrypt(appoint_user_id,Constant.AES_KEY,Constant.AES_IV)
                        val jiami_content = AesUtils.encrypt(editText!!.text.toString(),Constant.AES_KEY,Constant.AES_IV)
                        LogUtils.print("comment_id:"+intent.getStringExtra("id"))
                        LogUtils.print("appoint_user_id:"+appoint_user_id)
                        LogUtils.print("content:"+editText!!.text.toString())
                        params["token"] = jiami_token
                        params["comment_id"] = jiami_article_id
                        params["appoint_user_id"] = jiami_app
                        params["content"] = jiami_content
                        var request1 = GsonRequest<HttpResult>(Request.Method.POST,HttpAddress.ADDRESS + HttpAddress.METHOD_REPLY_COMMENT, HttpResult::class.java,null,
                                object :Response.Listener<HttpResult>{
                                    override fun onResponse(str: HttpResult) {

                                        // On success the editor loses focus, the keyboard is
                                        // hidden and the draft is cleared. The keyboard closing
                                        // then shows up in onLayoutChange as the root growing.
                                        if(str.code==1){ //评论成功
                                            editText!!.clearFocus()
                                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                            imm.hideSoftInputFromWindow(editText!!.windowToken, 0)
                                            editText!!.setText("")
                                            //刷新
                                            request()
                                        }else{
                                            Toast.makeText(this@PingLunActivity,str.res, Toast.LENGTH_SHORT).show()
                                        }
                                    }},object : Response.ErrorListener{
                            override fun onErrorResponse(p0: VolleyError?) {
                                System.out.print("error $p0")
                                Toast.makeText(this@PingLunActivity,getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                            }})
                        request1.setParams(params)
                        mQueue!!.add(request1)
                        return true
                    }
                }
                return false
            }})

    }
    /**
     * Redraws the adapter from the array and reports a finished load to the list with true.
     */
    private fun initData(){
        adapter!!.notifyDataSetChanged()
        liv!!.notifyLoadMoreSuccessful(true)
    }
    private var appoint_user_id: String? = null
    private var editText: EditText? = null
    /**
     * The display height in pixels, read in onResume.
     */
    private var screenHeight = 0//屏幕高度
    /**
     * This is the threshold a bottom-edge shift must exceed for onLayoutChange to count it as the
     * keyboard opening or closing.
     */
    private var keyHeight = 0//软件盘弹起后的高度
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // A bottom edge that shrinks by more than keyHeight means the keyboard rose. For example,
        // screenHeight 1920 gives keyHeight 640, and oldBottom 1800 moving to bottom 1000 is a
        // shift of 800, which exceeds 640, so the mask shows. Changes where either bottom is 0 are
        // ignored.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            findViewById<View>(R.id.view_mask).visibility=View.VISIBLE
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            // Growing by more than keyHeight means the keyboard closed. The addressee falls back
            // to the comment, the draft is discarded, and the editor and mask are hidden.
            appoint_user_id= "0"
            editText!!.setText("")
            editText!!.visibility= View.INVISIBLE
            findViewById<View>(R.id.view_mask).visibility=View.INVISIBLE
        }
    }
    override fun onResume() {
        super.onResume()
        val rootLayout = findViewById(R.id.rl_dongtai_parent) as RelativeLayout
        // Attaches the keyboard watcher to the root layout each time the activity resumes.
        rootLayout.addOnLayoutChangeListener(this)
        val wm = this.windowManager
        val display = wm.defaultDisplay
        screenHeight = display.height
        // A third of the display height, so 1920 gives 640, and smaller layout shifts are not
        // treated as the keyboard by onLayoutChange.
        keyHeight = screenHeight/3//弹起高度为屏幕高度的1/3
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers before teardown so that no further queued requests are
        // processed.
        mQueue?.stop()
        super.onDestroy()
    }
}
