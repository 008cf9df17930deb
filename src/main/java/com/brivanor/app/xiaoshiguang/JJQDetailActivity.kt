/*
 * Shows the detail screen for one post. On create it sets up the comment list, then posts an
 * encrypted token and article id to the detail endpoint. On success it inflates one of three card
 * layouts (no or one image, an image grid, or a video) into a header view placed above the
 * comments, then appends the response's comments to the list the comment adapter was built on. A
 * layout-change listener on the root view treats a bottom-edge jump of more than a third of the
 * screen height as the soft keyboard opening or closing. It shows a tap-to-dismiss mask while the
 * keyboard is up and resets the input when it closes. Tapping a comment row or the card's comment
 * button focuses the input and sets its hint.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brivanor.app.xiaoshiguang.adapter.JJQDetailAdapter
import com.brivanor.app.xiaoshiguang.adapter.JJQDetailZanAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQCommentEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQDetailEntity
import com.brivanor.app.xiaoshiguang.htttp.result.JJQDetailResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyJZVideo
import com.brivanor.app.xiaoshiguang.view.MyToolBar
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * Listens to its own clicks (back button, mask) and to layout changes of the root view, which it
 * uses to detect the keyboard.
 */
class JJQDetailActivity : Base2Activity(),View.OnClickListener, View.OnLayoutChangeListener {
    private var tool:MyToolBar?=null
    var liv : NiuRecycleView ?= null
    private var adapter : JJQDetailAdapter?=null
    /**
     * Created in initView and passed to JJQDetailAdapter at construction; request() later adds the
     * comments from the response to it.
     */
    internal var array : ArrayList<JJQCommentEntity> ?= null
    /**
     * Created in onCreate before request() runs; every pending request is cancelled and the queue
     * stopped in onDestroy.
     */
    internal var mQueue : RequestQueue ?= null
    /**
     * Inflated in initView but not attached anywhere until onloadData adds a card to it and
     * registers it as the list header.
     */
    private var head:View?=null
    var adapter_zan: JJQDetailZanAdapter?=null
    internal var editText: EditText ?= null
    /**
     * 屏幕高度
     */
    private var screenHeight = 0
    /**
     * 软件盘高度
     */
    private var keyHeight = 0
    /**
     * Empty until a comment row is tapped; then holds that comment's user_id.
     */
    internal var appoint_user_id= ""

    /**
     * A drop of the bottom edge by more than keyHeight means the keyboard opened. For example,
     * with a 1920 px screen, keyHeight is 640, so bottom going from 1800 to 1000 (a drop of 800)
     * shows the mask. The non-zero checks skip the first layout pass, where oldBottom is still 0.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            findViewById<View>(R.id.view_mask).visibility=View.VISIBLE
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            editText!!.setText("")
            editText!!.clearFocus()
            editText!!.setHint("评论")
            findViewById<View>(R.id.view_mask).visibility=View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        // The framework passes the clicked view, so v is expected to be non-null here.
        when(v!!.id){
            R.id.tool_ibtn_left->{
                finish()
            }
            // The mask covers the screen while the keyboard is up. Tapping it hides the keyboard,
            // and once the root grows back by more than keyHeight, onLayoutChange resets the input
            // and hides the mask.
            R.id.view_mask->{
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText!!.windowToken, 0)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        //给根View添加OnLayoutChangeListene去监听键盘弹出事件
        findViewById<RelativeLayout>(R.id.rl_parent).addOnLayoutChangeListener(this)
        val activityManager=NiuActivityManager.getInstance()
        // The height comes from the main activity held by NiuActivityManager; !! throws if it is
        // null.
        screenHeight = activityManager.main.screenHeight!!
        // Integer division, so a 1920 px screen gives a threshold of 640 px. Until onResume runs,
        // keyHeight is 0.
        keyHeight = screenHeight / 3//弹起高度为屏幕高度的1/3
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jjqdetail)
        // The queue must exist before request() is called, because request() adds to it with !!.
        mQueue = Volley.newRequestQueue(this)
        // initView has to run before request(): the response handler uses array, liv, head and
        // editText with !!.
        initView()
        request()
    }

    override fun onDestroy() {
        // The filter accepts every request, so all pending requests are cancelled. Volley then
        // delivers no response to listeners that would touch this destroyed activity.
        mQueue?.cancelAll(RequestQueue.RequestFilter { true })
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Reads the stored token (empty string if none), AES-encrypts it and the "id" intent extra
     * with the shared key and IV, and posts both as form parameters. The result is parsed as
     * JJQDetailResult.
     */
    private fun request() {
        val params = HashMap<String,String>()
        val sp = getSharedPreferences(Constant.SP_USER,Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN,"")
        val jiami_token = AesUtils.encrypt(token,Constant.AES_KEY,Constant.AES_IV)
        val jiami_id = AesUtils.encrypt(intent.getStringExtra("id"),Constant.AES_KEY,Constant.AES_IV)
        params["token"] = jiami_token
        params["article_id"] = jiami_id
        val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_ARTICLE_DETAIL, JJQDetailResult::class.java,
                null, Response.Listener<JJQDetailResult> { result ->
            if (result.code==1){
                onloadData(result.article_info)
                array!!.addAll(result.article_info.comment_list)
                liv!!.notifyLoadMoreSuccessful(false)
            }else{
                // On any other code the server's res message is shown to the user.
                Toast.makeText(this, result.res, Toast.LENGTH_SHORT).show()
            }

        },Response.ErrorListener { error ->
            Log.e("LOGIN-ERROR", error.message, error)
            // networkResponse is null when no response arrived (e.g. offline or timeout)
            val htmlBodyBytes = error.networkResponse?.data
            if (htmlBodyBytes != null) {
                // The raw error body is decoded as UTF-8 text for the log.
                Log.e("LOGIN-ERROR", String(htmlBodyBytes), error)
            }
            // Shown for every network error, whether or not a body arrived.
            Toast.makeText(this@JJQDetailActivity,
                    getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request.setParams(params)
        mQueue!!.add(request)
    }


    private fun initView() {
        // Must be created before the adapter below, which receives it.
        array = ArrayList<JJQCommentEntity>()
        tool = findViewById<MyToolBar>(R.id.tool_bar)
        tool!!.set(R.mipmap.back,0,"详情")
        tool!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        liv = findViewById (R.id.liv_all)
        liv!!.layoutManager=LinearLayoutManager(this,OrientationHelper.VERTICAL,false)
        adapter = JJQDetailAdapter(this,array!!)
        liv!!.setAdapter(adapter)
        // Inflating with liv as parent but attachToRoot false gives the header layout params
        // suited to the list without attaching it. The local variable shadows the field, which is
        // set on the next line.
        var head=LayoutInflater.from(this).inflate(R.layout.head_jjqdetail,liv,false)
        this.head=head
        editText=findViewById(R.id.view_edittext)
        editText!!.setOnEditorActionListener(JJQDetailEditorActionListener(this))
        // Any touch on the list hides the rl_caozuo panel in the header if it is showing.
        // Returning false leaves the touch unconsumed, so scrolling and clicks still work.
        liv!!.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                LogUtils.print("visivility:" + this@JJQDetailActivity.head!!.findViewById<View>(R.id.rl_caozuo).visibility)
                if (this@JJQDetailActivity.head!!.findViewById<View>(R.id.rl_caozuo).visibility == View.VISIBLE) {
                    this@JJQDetailActivity.head!!.findViewById<View>(R.id.rl_caozuo).visibility = View.GONE
                }
                return false
            }

        })
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        // Tapping a comment row switches the input to reply mode. The position is used directly as
        // an index into array for the name in the hint and for appoint_user_id.
        adapter!!.setListener(object : JJQDetailAdapter.OnRecyclerViewItemClickListener{
            override fun onClick(view: View, position: Int) {
                editText!!.requestFocus()
                editText!!.setHint("回复"+array!![position].name+":")
                appoint_user_id=array!![position].user_id
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_FORCED opens the keyboard even though the focus change came from code
                // rather than a tap on the field.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            }
        })
    }
    /**
     * Chooses the card layout: any type other than 2 with at most one image uses
     * inflater_jiaojiquan1, more images use inflater_jiaojiquan2, and type 2 uses the video layout
     * inflater_jiaojiquan3. Each branch fills the circle-cropped avatar, name and content, hides
     * ll_zancomment, and wires the action toggle, like, comment and delete buttons. It also builds
     * the like adapter, inserts the card into head and adds head to the list.
     */
    private fun onloadData(entity: JJQDetailEntity) {
        if (entity.type != 2) {
            LogUtils.print("imgs:" + entity.img_list.size)
            if (entity.img_list.size <= 1) {
                    // Throws ClassCastException if the root of head_jjqdetail is not a
                    // LinearLayout.
                    var head=head as LinearLayout
                    var card = LayoutInflater.from(this).inflate(R.layout.inflater_jiaojiquan1, head,false)
                    card.findViewById<View>(R.id.view_line).visibility = View.VISIBLE
                    Glide.with(this).
                            load(entity.head)
                            .bitmapTransform(CropCircleTransformation(this))
                            .into(card.findViewById<View>(R.id.img_head) as ImageView)
                    card.findViewById<TextView>(R.id.tv_name).text = entity.name
                    card.findViewById<TextView>(R.id.tv_content).text = entity.content
                    // With exactly one image it fills img_quan1; with none that view is removed
                    // from the layout.
                    if (entity.img_list.size == 1) {
                        card.findViewById<ImageView>(R.id.img_quan1).visibility = View.VISIBLE
                        LogUtils.print("null" + entity.img_list[0] + "     " + card + "    " + card.findViewById<ImageView>(R.id.img_quan1))
                        Glide.with(this).load(entity.img_list[0]).centerCrop().into(card.findViewById<ImageView>(R.id.img_quan1))
                    } else {
                        card.findViewById<ImageView>(R.id.img_quan1).visibility = View.GONE
                    }
                    card.findViewById<LinearLayout>(R.id.ll_zancomment).visibility=View.GONE
                    card.findViewById<ImageView>(R.id.img_caozuo).setOnClickListener(JJQDetailToggleActionsListener(card))
                    card.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(JJQDetailNoOpClickListener())
                    // The like label reads "取消" when is_zan is 1 and "赞" otherwise.
                    card.findViewById<TextView>(R.id.tv_zan).text = if (entity.is_zan == 1) "取消" else "赞"
                    card.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(JJQDetailZanClickListener(this,entity, card))
                    // A view holds one click listener, so this one, which opens the keyboard with
                    // the plain "评论" hint, is the one in effect for ll_comment.
                    card.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //设置输入框hint
                            editText!!.requestFocus()
                            editText!!.setHint("评论")
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
                        }
                    })
                // Delete is shown only when is_self is 1. INVISIBLE rather than GONE keeps its
                // space in the row.
                card.findViewById<TextView>(R.id.tv_delete).visibility=if (entity.is_self==1) View.VISIBLE else View.INVISIBLE
                    card.findViewById<TextView>(R.id.tv_delete).setOnClickListener(DeleteClickListener(this,entity))
                    adapter_zan=JJQDetailZanAdapter(this,entity.zan_list)
                    // head is not attached yet, so this lookup finds the like list inside the
                    // header layout, not the activity's comment list with the same id.
                    head.findViewById<RecyclerView>(R.id.liv_all).layoutManager=LinearLayoutManager(this,OrientationHelper.VERTICAL,false)
                    head.findViewById<RecyclerView>(R.id.liv_all).adapter=adapter_zan
                    adapter_zan!!.notifyDataSetChanged()
                    // Index 0 places the card above the like list and the rest of the header
                    // content.
                    head!!.addView(card, 0)
                    liv!!.addHeaderView(head)
                    LogUtils.print("jiaojiquan1")
                } else{
                    LogUtils.print("jiaojiquan2")
                var head=head as LinearLayout

                    var card = LayoutInflater.from(this).inflate(R.layout.inflater_jiaojiquan2, head,false)
                    card.findViewById<View>(R.id.view_line).visibility = View.VISIBLE
                    Glide.with(this).
                            load(entity.head)
                            .bitmapTransform(CropCircleTransformation(this))
                            .into(card.findViewById<View>(R.id.img_head) as ImageView)
                    card.findViewById<TextView>(R.id.tv_name).text = entity.name
                    card.findViewById<TextView>(R.id.tv_content).text = entity.content
                    var imgs = ArrayList<ImageView>()
                    imgs.add(card.findViewById<ImageView>(R.id.img1))
                    imgs.add(card.findViewById<ImageView>(R.id.img2))
                    imgs.add(card.findViewById<ImageView>(R.id.img3))
                    imgs.add(card.findViewById<ImageView>(R.id.img4))
                    imgs.add(card.findViewById<ImageView>(R.id.img5))
                    imgs.add(card.findViewById<ImageView>(R.id.img6))
                    imgs.add(card.findViewById<ImageView>(R.id.img7))
                    imgs.add(card.findViewById<ImageView>(R.id.img8))
                    imgs.add(card.findViewById<ImageView>(R.id.img9))
                    // Grid rows hold three images each: up to 3 images show one row, 4 to 6 show
                    // two, and 7 or more show three. For example, 5 images show ll_img_1 and
                    // ll_img_2.
                    if (entity.img_list.size <= 3) {
                        card.findViewById<LinearLayout>(R.id.ll_img_1).visibility = View.VISIBLE
                        card.findViewById<LinearLayout>(R.id.ll_img_2).visibility = View.GONE
                        card.findViewById<LinearLayout>(R.id.ll_img_3).visibility = View.GONE
                    } else if (entity.img_list.size <= 6) {
                        card.findViewById<LinearLayout>(R.id.ll_img_1).visibility = View.VISIBLE
                        card.findViewById<LinearLayout>(R.id.ll_img_2).visibility = View.VISIBLE
                        card.findViewById<LinearLayout>(R.id.ll_img_3).visibility = View.GONE
                    } else {
                        card.findViewById<LinearLayout>(R.id.ll_img_1).visibility = View.VISIBLE
                        card.findViewById<LinearLayout>(R.id.ll_img_2).visibility = View.VISIBLE
                        card.findViewById<LinearLayout>(R.id.ll_img_3).visibility = View.VISIBLE
                    }
                    // All nine slots start INVISIBLE, so unused slots in a visible row still hold
                    // their space and the grid stays aligned.
                    for (i in 0..8) {
                        imgs[i].visibility = View.INVISIBLE
                    }
                    // img_list must hold at most nine entries, since each index i reads imgs[i]
                    // from the nine slots.
                    for (i in 0..entity.img_list.size - 1) {
                        Glide.with(this).
                                load(entity.img_list[i])
                                .centerCrop()
                                .into(imgs[i])
                        imgs[i].visibility = View.VISIBLE
                    }
                    card.findViewById<LinearLayout>(R.id.ll_zancomment).visibility=View.GONE
                    card.findViewById<ImageView>(R.id.img_caozuo).setOnClickListener(JJQDetailToggleActionsListener(card))
                    card.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(JJQDetailNoOpClickListener())
                    card.findViewById<TextView>(R.id.tv_zan).text = if (entity.is_zan == 1) "取消" else "赞"
                    card.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(JJQDetailZanClickListener(this, entity,card))
                    card.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //设置输入框hint
                            editText!!.requestFocus()
                            editText!!.setHint("评论")
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
                        }
                    })
                card.findViewById<TextView>(R.id.tv_delete).visibility=if (entity.is_self==1) View.VISIBLE else View.INVISIBLE
                card.findViewById<TextView>(R.id.tv_delete).setOnClickListener(DeleteClickListener(this,entity))
                    adapter_zan=JJQDetailZanAdapter(this,entity.zan_list)
                head.findViewById<RecyclerView>(R.id.liv_all).layoutManager=LinearLayoutManager(this,OrientationHelper.VERTICAL,false)
                head.findViewById<RecyclerView>(R.id.liv_all).adapter=adapter_zan
                adapter_zan!!.notifyDataSetChanged()
                    head!!.addView(card, 0)
                    liv!!.addHeaderView(head)
                }


        }else if (entity.type == 2){
            LogUtils.print("jiaojiquan video")
            var head=head as LinearLayout
            var card = LayoutInflater.from(this).inflate(R.layout.inflater_jiaojiquan3, head,false)
            card.findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            Glide.with(this).
                    load(entity.head)
                    .bitmapTransform(CropCircleTransformation(this))
                    .into(card.findViewById<View>(R.id.img_head) as ImageView)
            card.findViewById<TextView>(R.id.tv_name).text = entity.name
            card.findViewById<TextView>(R.id.tv_content).text = entity.content
            card.findViewById<MyJZVideo>(R.id.img_quan1).setUp(entity.video_url,0,"")
            // When both dimensions are known, the longer side is set to 195 dp and the other is
            // scaled by the aspect ratio. At density 3, dp2px(195) is 585, so a 1920×1080 video
            // gets 585×329 and a 720×1280 one gets 329×585. If either dimension is 0, the XML size
            // is kept.
            if (entity.video_width != 0f && entity.video_height != 0f) {
                if (entity.video_width > entity.video_height) {
                    var layoutParams: RelativeLayout.LayoutParams = card.findViewById<MyJZVideo>(R.id.img_quan1).layoutParams as RelativeLayout.LayoutParams
                    layoutParams.width = dp2px(195f)
                    layoutParams.height = (entity.video_height / entity.video_width * dp2px(195f)).toInt()
                    card.findViewById<MyJZVideo>(R.id.img_quan1).layoutParams = layoutParams
                } else {
                    var layoutParams: RelativeLayout.LayoutParams = card.findViewById<MyJZVideo>(R.id.img_quan1).layoutParams as RelativeLayout.LayoutParams
                    layoutParams.height = dp2px(195f)
                    layoutParams.width = (entity.video_width / entity.video_height * dp2px(195f)).toInt()
                    card.findViewById<MyJZVideo>(R.id.img_quan1).layoutParams = layoutParams
                }
            }
            // Read after the resize above, so the thumbnail is decoded at the player's final size.
            var layoutParams: RelativeLayout.LayoutParams = card.findViewById<MyJZVideo>(R.id.img_quan1).layoutParams as RelativeLayout.LayoutParams
            // Glide refuses to start a load for a destroyed activity, so the thumbnail is skipped
            // if the response arrives after destruction.
            if (!isDestroyed){
                // Keeps the memory cache in use and stores both the source and the resized
                // thumbnail on disk.
                Glide.with(this).load(entity.video_thumb)
                        .skipMemoryCache(false)
                        .override(layoutParams.width, layoutParams.height)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(card.findViewById<MyJZVideo>(R.id.img_quan1).thumbImageView)
            }

            card.findViewById<LinearLayout>(R.id.ll_zancomment).visibility=View.GONE
            card.findViewById<ImageView>(R.id.img_caozuo).setOnClickListener(JJQDetailToggleActionsListener(card))
            card.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(JJQDetailNoOpClickListener())
            card.findViewById<TextView>(R.id.tv_zan).text = if (entity.is_zan == 1) "取消" else "赞"
            card.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(JJQDetailZanClickListener(this,entity, card))
            card.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //设置输入框hint
                    editText!!.requestFocus()
                    editText!!.setHint("评论")
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
                }
            })
            card.findViewById<TextView>(R.id.tv_delete).visibility=if (entity.is_self==1) View.VISIBLE else View.INVISIBLE
            card.findViewById<TextView>(R.id.tv_delete).setOnClickListener(DeleteClickListener(this,entity))
            // The like list gets the same setup in all three branches.
            adapter_zan=JJQDetailZanAdapter(this,entity.zan_list)
            head.findViewById<RecyclerView>(R.id.liv_all).layoutManager=LinearLayoutManager(this,OrientationHelper.VERTICAL,false)
            head.findViewById<RecyclerView>(R.id.liv_all).adapter=adapter_zan
            adapter_zan!!.notifyDataSetChanged()
            head!!.addView(card, 0)
            liv!!.addHeaderView(head)
        }
    }
    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. At density 3,
     * 195 dp gives 585.5, which becomes 585.
     */
    private fun dp2px(dp: Float): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }
}
