/*
 * Shows the messaging tab: a RongIM conversation list and a friend list side by side, switched by
 * a segmented control that moves one view out and the other in. onActivityCreated builds a Volley
 * queue, wires the layout in initView, and asks the server for the pending friend-application
 * count. Every onStart reloads the friend list, and both requests send the stored user token
 * AES-encrypted. The server's count drives two badges and is forwarded to MainActivity's unread
 * state. A pop-up add menu behind a mask opens scanning, adding and group screens, and
 * onDestroyView unhooks the RongIM listener, then cancels and stops the queue.
 */
package com.brivanor.app.xiaoshiguang.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.FriendInfo2Activity
import com.brivanor.app.xiaoshiguang.MainActivity
import com.brivanor.app.xiaoshiguang.MyGroupActivity
import com.brivanor.app.xiaoshiguang.NewFriendListActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.ScanActivity
import com.brivanor.app.xiaoshiguang.SelectFriendsActivity
import com.brivanor.app.xiaoshiguang.SelecteFriendActivity
import com.brivanor.app.xiaoshiguang.SelecteHuihuaActivity
import com.brivanor.app.xiaoshiguang.SystemListActivity
import com.brivanor.app.xiaoshiguang.TianjiaActivity
import com.brivanor.app.xiaoshiguang.adapter.FriendAdapter
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.FriendEntity
import com.brivanor.app.xiaoshiguang.htttp.result.AddApplyCountResult
import com.brivanor.app.xiaoshiguang.htttp.result.MyFriendListResule
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import info.hoang8f.android.segmented.SegmentedGroup

import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.model.UIConversation
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message as RongMessage
import io.rong.message.ImageMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

import java.util.ArrayList
import java.util.HashMap

import com.jrmf360.rylib.rp.extend.JrmfRedPacketMessage
import com.jrmf360.rylib.rp.extend.JrmfRedPacketOpenedMessage
import io.rong.calllib.message.CallSTerminateMessage

/**
 * The hosting MainActivity comes in through the constructor, or on attach when the system
 * recreates the fragment through its no-argument constructor.
 */
class XiaoxiFragment() : Fragment(), View.OnClickListener, RongIM.ConversationListBehaviorListener {
    /**
     * Set by the constructor or overwritten in onAttach; it is used to start activities and
     * supplies the fragment manager that hosts the embedded conversation list.
     */
    lateinit var activity: MainActivity

    constructor(activity: MainActivity) : this() {
        this.activity = activity
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws if the fragment is attached to any host other than MainActivity, so this
        // fragment can only live there.
        activity = context as MainActivity
    }

    /**
     * Created in onActivityCreated; request and requestApplyCount both add to it, so neither may
     * run before that point.
     */
    lateinit var mQueue: RequestQueue

    private var conversationList: View? = null
    /**
     * Backing list shared with FriendAdapter; request replaces its contents and onActivityResult
     * removes from it, each followed by a notify on liv.
     */
    private var array: ArrayList<FriendEntity>? = null
    private var adapter: FriendAdapter? = null

    private var liv: NiuRecycleView? = null

    /**
     * Loaded as pop_out and played on the add menu when the mask is tapped.
     */
    private var animation: Animation? = null
    private var addGroup: LinearLayout? = null

    private var tv_new: TextView? = null

    /**
     * Incoming messages are ignored; the handler only serves postDelayed for hiding the add menu
     * and is handed out by getHandler.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }

    /**
     * RongIM conversation list placed into R.id.conversationlist by initView; onRefresh resets its
     * URI.
     */
    private var fragment: ConversationListFragment? = null

    /**
     * Returning false from this callback and the two long-click callbacks below leaves those
     * gestures to RongIM's default behaviour.
     */
    override fun onConversationPortraitClick(p0: Context?, p1: Conversation.ConversationType?, p2: String?): Boolean {
        return false
    }

    override fun onConversationPortraitLongClick(p0: Context?, p1: Conversation.ConversationType?, p2: String?): Boolean {
        return false
    }

    override fun onConversationLongClick(p0: Context?, p1: View?, p2: UIConversation?): Boolean {
        return false
    }

    /**
     * Clears the unread state first, for every conversation type. A SYSTEM conversation opens
     * SystemListActivity and returns true so RongIM does nothing more; any other type returns
     * false and RongIM handles the click itself.
     */
    override fun onConversationClick(context: Context?, view: View?, uiConversation: UIConversation?): Boolean {
        RongIM.getInstance().clearMessagesUnreadStatus(uiConversation!!.conversationType, uiConversation.conversationTargetId)
        if (uiConversation.conversationType.value == Conversation.ConversationType.SYSTEM.value) {
            val intent = Intent(context, SystemListActivity::class.java)
            startActivity(intent)
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.img_add -> {
                // The mask is shown together with the menu so that a tap outside the menu lands on
                // view_mask and closes it.
                view!!.findViewById<View>(R.id.view_mask).visibility = View.VISIBLE
                addGroup!!.visibility = View.VISIBLE
            }
            R.id.view_mask -> {
                // Hiding waits 300 ms so the pop_out animation started below can play on the
                // still-visible menu; clearing first restarts it if one is already running.
                handler.postDelayed({
                    addGroup!!.visibility = View.INVISIBLE
                    view!!.findViewById<View>(R.id.view_mask).visibility = View.INVISIBLE
                }, 300)
                addGroup!!.clearAnimation()
                addGroup!!.startAnimation(animation)
            }
            R.id.rl_search2 -> {
                val intent2 = Intent(context, SelecteFriendActivity::class.java)
                startActivity(intent2)
            }
            R.id.ll_saoyisao -> {
                val intent1 = Intent(activity, ScanActivity::class.java)
                activity.startActivity(intent1)
            }
            R.id.ll_xiaoxi1 -> {
                val intent = Intent(context, NewFriendListActivity::class.java)
                startActivity(intent)
                // Opening the new-friend list zeroes the count held by MainActivity and hides both
                // badges at once, without waiting for the server.
                NiuActivityManager.getInstance().main.setFriendNum(0)
                NiuActivityManager.getInstance().main.setUnRead()
                tv_new!!.visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_msg_num).visibility = View.GONE
            }
            R.id.ll_tianjia -> {
                val intent = Intent(activity, TianjiaActivity::class.java)
                // The boolean "user" extra is true here and false under ll_jiaru, so one activity
                // serves both menu entries.
                intent.putExtra("user", true)
                startActivity(intent)
            }
            R.id.ll_chuangjian -> {
                val intent3 = Intent(activity, SelectFriendsActivity::class.java)
                startActivity(intent3)
            }
            R.id.ll_jiaru -> {
                val intent4 = Intent(activity, TianjiaActivity::class.java)
                intent4.putExtra("user", false)
                startActivity(intent4)
            }
            R.id.ll_xiaoxi2 -> {
                val intent5 = Intent(context, MyGroupActivity::class.java)
                startActivity(intent5)
            }
            R.id.rl_search -> {
                val intent6 = Intent(context, SelecteHuihuaActivity::class.java)
                startActivity(intent6)
            }

            else -> {
            }
        }

    }

    /**
     * Exposes the same handler, bound to the looper of the thread that built the fragment, so
     * other code can post work to it.
     */
    fun getHandler(): Handler {
        return handler
    }

    /**
     * Only inflates; the views are looked up later in initView through getView, which is why
     * initView is called from onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_conversation_list, container, false)
        LogUtils.print("XiaoxiFragment:onCreateView")
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fresh queue per created view; onDestroyView stops it, and a recreated view gets a new
        // one here.
        mQueue = Volley.newRequestQueue(context)
        initView()

        requestApplyCount()
    }

    override fun onStart() {
        // Runs on every start, so the friend list reloads each time the fragment becomes visible.
        request()
        super.onStart()
    }

    override fun onDestroyView() {
        // Unregistering stops RongIM calling into a fragment whose view is gone; cancelling with a
        // filter that matches every request drops pending callbacks that would touch views.
        RongIM.setConversationListBehaviorListener(null)
        mQueue.cancelAll(RequestQueue.RequestFilter { true })
        mQueue.stop()
        super.onDestroyView()
    }

    fun requestApplyCount(){
        val params = HashMap<String, String>()
        // Nothing is sent without a context or without a stored token; an empty string from shared
        // preferences means no logged-in user.
        if(context==null)
            return
        val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        if (token == "")
            return

        // The token is AES-encrypted with the app-wide key and IV before going into the POST body
        // under "token".
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        params["token"] = jiami_token
        val request1 = GsonRequest(Request.Method.POST,HttpAddress.ADDRESS+HttpAddress.METHOD_ADD_APPLY_COUNT,AddApplyCountResult::class.java,null,Response.Listener {
            // The response may arrive after the view is destroyed; this check keeps the badge
            // updates from dereferencing a null view.
            if (view == null) return@Listener
            // Code 1 means success. For example, apply_num 3 sets both badges to "3" and shows
            // them, while apply_num 0 hides both. In either case, the number reaches MainActivity
            // through NiuActivityManager before its unread state is refreshed.
            if(it.code==1){
                if (it.apply_num==0){
                    view!!.findViewById<TextView>(R.id.tv_msg_num).visibility=View.INVISIBLE
                    tv_new!!.visibility=View.INVISIBLE
                }else{
                    view!!.findViewById<TextView>(R.id.tv_msg_num).visibility=View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_msg_num).text = it.apply_num.toString()
                    tv_new!!.text = it.apply_num.toString()
                    tv_new!!.visibility=View.VISIBLE
                }
                NiuActivityManager.getInstance().main.setFriendNum(it.apply_num)
                NiuActivityManager.getInstance().main.setUnRead()
            }else{
                // Any other code shows the server's res text.
                Toast.makeText(context!!, it.res, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { volleyError ->
            var error = "error $volleyError"
            System.out.print(error)
            // Failures show the network-check message only while the fragment is still attached.
            if (context == null) return@ErrorListener
            Toast.makeText(context!!, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
        })
        request1.setParams(params)
        mQueue.add(request1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // 401 is the request code used when a friend row opens FriendInfo2Activity with its
        // position. A RESULT_OK carrying that position removes the friend locally without
        // reloading, and the -1 default means no position came back.
        if (requestCode == 401) {
            if (resultCode == Activity.RESULT_OK) {
                val position = data!!.getIntExtra("position", -1)

                if (position != -1) {
                    array!!.removeAt(position)
                    liv!!.notifyLoadMoreSuccessful(false)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("NewApi")
    fun initView() {
        // Needs the inflated view, so it runs only after onCreateView; each click target
        // registered here is dispatched in onClick by id.
        view!!.findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener(this)
        animation = AnimationUtils.loadAnimation(context, R.anim.pop_out)
        addGroup = view!!.findViewById<View>(R.id.ll_add) as LinearLayout
        view!!.findViewById<View>(R.id.view_mask).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.img_add).setOnClickListener(this)
        conversationList = view!!.findViewById(R.id.ll_conversationlist)
        array = ArrayList()
        // The adapter wraps the shared array, so refilling array and notifying liv is enough to
        // repopulate the friend list.
        adapter = FriendAdapter(context!!, array!!,false)
        // Registers this fragment for conversation-list callbacks; onDestroyView clears the
        // registration.
        RongIM.setConversationListBehaviorListener(this)
        var rbtn = view!!.findViewById<RadioButton>(R.id.rbtn_liaotian)
        // The chat tab starts selected, matching liv being placed off-screen further down.
        rbtn.isChecked = true
        view!!.findViewById<LinearLayout>(R.id.ll_saoyisao).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_chuangjian).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_tianjia).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_jiaru).setOnClickListener(this)
        val segmentedGroup = view!!.findViewById<SegmentedGroup>(R.id.segment)
        // Both views are moved to their final x at once, then animated for 100 ms with the list
        // width as the offset: negative for the chat tab, positive for friends. Take a
        // 1080-pixel-wide list as an example. Choosing chat puts conversationList at 0 and liv at
        // 1080. Choosing friends puts conversationList at -1080 and liv at 0.
        segmentedGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbtn_liaotian -> {
                    conversationList!!.x = 0f
                    conversationList!!.startAnimation(AnimationTools.translateAnimation(-conversationList!!.width.toDouble(), 0.0, 0.0, 0.0, 100) as Animation)
                    liv!!.x = conversationList!!.width.toFloat()
                    LogUtils.print(liv!!.x.toString())
                    liv!!.startAnimation(AnimationTools.translateAnimation(-conversationList!!.width.toDouble(), 0.0, 0.0, 0.0, 100) as Animation)
                }
                R.id.rbtn_haoyou -> {
                    conversationList!!.x = -conversationList!!.width.toFloat()
                    liv!!.x = 0f
                    LogUtils.print(liv!!.x.toString())
                    conversationList!!.startAnimation(AnimationTools.translateAnimation(conversationList!!.width.toDouble(), 0.0, 0.0, 0.0, 100) as Animation)
                    liv!!.startAnimation(AnimationTools.translateAnimation(conversationList!!.width.toDouble(), 0.0, 0.0, 0.0, 100) as Animation)
                }
            }
        }

        liv = view!!.findViewById(R.id.liv_conversation_list)
        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        // The friend list starts one display width to the right, off-screen, while the
        // conversation list sits at 0.
        liv!!.x = width.toFloat()
        liv!!.setLayoutManager(LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false))
        liv!!.setAdapter(adapter)
        // A row click passes the friend's user_id and its position; the position comes back in
        // onActivityResult for removal.
        adapter!!.setListener(object : FriendAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                val intent1 = Intent(context, FriendInfo2Activity::class.java)
                intent1.putExtra("id", array!![position].user_id)
                intent1.putExtra("position", position)
                startActivityForResult(intent1, 401)
            }
        })
        // The header carries the search, new-friend and group entries plus tv_new, the badge
        // updated by requestApplyCount. It is inflated against liv for layout params but attached
        // only by addHeaderView.
        val headView = LayoutInflater.from(context).inflate(R.layout.head_xiaoxi, liv, false)
        headView.findViewById<RelativeLayout>(R.id.rl_search2).setOnClickListener(this)
        headView.findViewById<RelativeLayout>(R.id.ll_xiaoxi1).setOnClickListener(this)
        headView.findViewById<RelativeLayout>(R.id.ll_xiaoxi2).setOnClickListener(this)
        tv_new = headView.findViewById(R.id.tv_message_xx)
        liv!!.addHeaderView(headView)

        fragment = ConversationListFragment()

        val uri = Uri.parse("rong://" + context!!.applicationInfo.packageName).buildUpon()
                .appendPath("conversationList")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build()

        fragment!!.setUri(uri)

        // The transaction uses the activity's fragment manager, and commit is asynchronous, so the
        // conversation list appears only after this method returns.
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.replace(R.id.conversationlist, fragment!!)

        ft.commit()
    }

    /**
     * Only logs: fetches RongIM's conversation list and prints each group or private conversation
     * with the cached group or user info. A list holding a single conversation logs nothing, just
     * like a null one, because of the size check.
     */
    fun getConversation() {
        RongIM.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {

            override fun onSuccess(conversations: List<Conversation>?) {
                if (conversations != null)
                    if (conversations.size > 1)
                        for (i in 0..conversations.size - 1) {

                            if (conversations[i].conversationType == Conversation.ConversationType.GROUP) {
                                val group = RongUserInfoManager.getInstance().getGroupInfo(conversations[i].targetId)
                                LogUtils.print("conversation:" + conversations[i].conversationTitle + "  " + conversations[i].targetId + "  " + conversations[i].portraitUrl)
                                LogUtils.print("group:" + group)
                            } else if (conversations[i].conversationType == Conversation.ConversationType.PRIVATE) {
                                val privatet = RongUserInfoManager.getInstance().getUserInfo(conversations[i].targetId)
                                LogUtils.print("conversation:" + conversations[i].conversationTitle + "  " + conversations[i].targetId + "  " + conversations[i].portraitUrl)
                                LogUtils.print("private:" + privatet)
                            }
                        }
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {

            }
        })
    }

    /**
     * Rebuilds the same URI as initView and asks the conversation fragment to restore its UI; it
     * relies on initView having set fragment.
     */
    fun onRefresh() {
        val uri = Uri.parse("rong://" + context!!.applicationInfo.packageName).buildUpon()
                .appendPath("conversationList")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build()

        fragment!!.setUri(uri)
        fragment!!.onRestoreUI()
    }

    /**
     * Uses the same token rules as requestApplyCount: nothing is sent without a context or a
     * stored token, and the token is encrypted before posting.
     */
    fun request() {
        if (context != null) {
            val params = HashMap<String, String>()
            val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
            val token = sp.getString(Constant.SP_USER_TOKLEN, "")
            if (token == "")
                return

            val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
            params["token"] = jiami_token
            val request1 = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_FRIEND_LIST, MyFriendListResule::class.java, null, Response.Listener {
                // On code 1 the list is replaced rather than appended, so repeated onStart reloads
                // do not pile up duplicate friends.
                if (it.code == 1) {
                    array!!.clear()
                    array!!.addAll(it.friend_list)
                    liv!!.notifyLoadMoreSuccessful(false)
                } else if (context != null) {
                    Toast.makeText(context!!, it.res, Toast.LENGTH_SHORT).show()
                }
            }, Response.ErrorListener { volleyError ->
                var error = "error $volleyError"
                // Network errors are dropped silently once the fragment has lost its context.
                if (context == null) return@ErrorListener
                System.out.print(error)
                Toast.makeText(context!!, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
            })
            request1.setParams(params)
            mQueue.add(request1)
        }
    }

    /**
     * Asks RongIM for up to 10 latest messages of the conversation and walks them in list order,
     * each one overwriting last. The label that remains belongs to the final message in the list.
     * Text messages contribute their own text; images, voice, rich content, red-packet messages
     * (opened or not) and call-termination messages each map to a fixed bracketed label, and
     * anything else maps to a generic one.
     */
    private fun getLastMessage(conversationType: Conversation.ConversationType, userId: String): String {
        var last = ""
        RongIM.getInstance().getLatestMessages(conversationType, userId, 10, object : RongIMClient.ResultCallback<List<RongMessage>>() {
            override fun onSuccess(messages: List<RongMessage>) {
                for (i in 0..messages.size - 1) {
                    LogUtils.print("message:   " + i.toString() + "    " + messages[i].content.javaClass.simpleName)
                    val messageContent = messages[i].content
                    if (messageContent is TextMessage) {
                        LogUtils.print("onSent-TextMessage:" + messageContent.content)
                        last = messageContent.content

                    } else if (messageContent is ImageMessage) {
                        LogUtils.print("onSent-ImageMessage:" + messageContent.remoteUri)
                        last = "[图片]"

                    } else if (messageContent is VoiceMessage) {
                        LogUtils.print("onSent-voiceMessage:" + messageContent.uri.toString())
                        last = "[语音]"

                    } else if (messageContent is RichContentMessage) {
                        LogUtils.print("onSent-RichContentMessage:" + messageContent.content)
                        last = "[图文]"
                    } else if (messageContent is JrmfRedPacketMessage) {
                        LogUtils.print("onSent-RichContentMessage:有红包")
                        last = "[红包]"
                    } else if (messageContent is JrmfRedPacketOpenedMessage) {
                        LogUtils.print("onSent-RichContentMessage:有拆开的红包")
                        last = "[红包]"
                    } else if (messageContent is CallSTerminateMessage) {
                        LogUtils.print("onSent-RichContentMessage:音视频")
                        last = "[音视频]"
                    } else {
                        LogUtils.print("onSent-其他消息，自己来判断处理")
                        last = "[其他消息]"
                    }

                }
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {

            }
        })
        return last
    }
}
