/*
 * Hosts a RongIM conversation screen whose target, title and type come from the query parameters
 * and last path segment of the launching intent's data URI. onCreate creates a Volley queue, sets
 * up the toolbar and builds a group-members provider, which is registered with RongCallKit on
 * every resume. When the call kit asks for members, the screen posts an encrypted member-list
 * request and passes the returned user ids to the kit's result callback. Toolbar and portrait
 * clicks open group settings, friend info or a user profile. onDestroy removes the provider only
 * if it is still this screen's, then stops the queue.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.result.GroupGuanliResult
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivity2Manager
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import io.rong.callkit.RongCallKit
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage

import java.util.Locale

/**
 * Acts as RongIM's conversation click listener; only the portrait tap is handled here, and the
 * other message and portrait callbacks return false so RongIM's default handling still runs.
 */
class ConversationActivity : FragmentActivity(), View.OnClickListener, RongIM.ConversationClickListener, RongCallKit.OnGroupMembersResult{
    override fun onGotMemberList(members: ArrayList<String>?) {
    }

    /**
     * Created in onCreate before any request can be queued, and stopped in onDestroy; reading it
     * earlier throws because it is lateinit.
     */
    lateinit var mQueue: RequestQueue
    private var id: String? = null
    private var otherHead: String? = null
    private var ohterName: String? = null
    /**
     * Callback passed in by RongCallKit on its latest member request; the Volley listener reports
     * the member ids to it.
     */
    private var mCallMemberResult: RongCallKit.OnGroupMembersResult? = null
    private var callMemberProvider: RongCallKit.GroupMembersProvider? = null
    /**
     * Set in initView from the URI's targetId query parameter and passed as the id to the settings
     * and info screens.
     */
    private var targetId = ""
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tool_ibtn_left ->
                finish()

            // initView makes the right button visible only for group conversations, but this
            // branch still opens friend info with just the id for the single-chat case.
            R.id.tool_ibtn_right -> {
                if (isGroup) {
                    val intent = Intent(this, QunSettingActivity::class.java)
                    intent.putExtra("id", targetId)
                    intent.putExtra("name", name)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, FriendInfoActivity::class.java)
                    intent.putExtra("id", targetId)
                    startActivity(intent)
                }

            }
        }
    }

    private var toolBar: MyToolBar? = null
    var isGroup = false
    private var name: String = ""

    override fun onUserPortraitLongClick(context: Context?, conversationType: Conversation.ConversationType?, userInfo: UserInfo?, targetId: String?): Boolean {
        return false
    }

    override fun onMessageLinkClick(context: Context?, link: String?, message: Message?): Boolean {
        return false
    }

    override fun onMessageLongClick(context: Context?, view: View?, message: Message?): Boolean {
        return false
    }

    /**
     * Returning true marks the tap as handled, so RongIM skips its own portrait action; the
     * profile screen gets the tapped user's id.
     */
    override fun onUserPortraitClick(context: Context?, conversationType: Conversation.ConversationType?, userInfo: UserInfo?, targetId: String?): Boolean {

        val intent = Intent(this, OtherCenterActivity::class.java)
        intent.putExtra("id", userInfo!!.userId)
        startActivity(intent)
        return true
    }

    override fun onMessageClick(context: Context?, view: View?, message: Message?): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        NiuActivity2Manager.getInstance().removeActivity(this)
        // Identity check: the global provider is cleared only if no other conversation screen has
        // replaced it since this one resumed, so a screen still in use keeps answering call-member
        // requests.
        if (RongCallKit.getGroupMemberProvider() === callMemberProvider) RongCallKit.setGroupMemberProvider(null)
        mQueue.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NiuActivity2Manager.getInstance().addActivity(this)
        // The queue must exist before initView or any provider callback can issue a request.
        mQueue = Volley.newRequestQueue(this)
        setContentView(R.layout.activity_conversation)
        LogUtils.print("conversation:  onCreate")
        initView()
        // The provider is registered globally on resume, so the conversation screen in front
        // answers member requests for calls.
        callMemberProvider = object : RongCallKit.GroupMembersProvider {
            override fun getMemberList(groupId: String?, result: RongCallKit.OnGroupMembersResult?): Void? {
                getGroupMembersForCall()
                // The result is stored right after the request is queued; Volley delivers the
                // response later on the main thread, so the listener finds it already set. A newer
                // request overwrites the stored result.
                mCallMemberResult = result
                return null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        RongCallKit.setGroupMemberProvider(callMemberProvider)
    }

    /**
     * Posts for page 1 of the group's members, with token, page, group id and type each
     * AES-encrypted with the shared key and IV; the group id is read again from the intent URI
     * rather than from targetId.
     */
    private fun getGroupMembersForCall() {
        LogUtils.print("getGroupMembersForCall:191")
        val params = HashMap<String, String>()
        val sp = getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
        // Falls back to an empty string if no token is stored, and that value is encrypted anyway.
        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
        val jiami_page = AesUtils.encrypt("1", Constant.AES_KEY, Constant.AES_IV)
        val jiami_user_id = AesUtils.encrypt(intent.data.getQueryParameter("targetId"), Constant.AES_KEY, Constant.AES_IV)
        val jiami_type = AesUtils.encrypt("1", Constant.AES_KEY, Constant.AES_IV)
        params["page"] = jiami_page
        params["token"] = jiami_token
        params["group_id"] = jiami_user_id
        params["type"] = jiami_type

        val request1 = GsonRequest(
                Request.Method.POST,
                HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_USER_LIST_ALL,
                GroupGuanliResult::class.java,
                null,
                Response.Listener { response ->


                    if (response.code == 1) {
                        val userIds = ArrayList<String>()
                        // Copies the user ids in server order, so three entries give three ids; an
                        // empty group_user_list yields an empty list.
                        for (i in 0..response.group_user_list.size - 1) {
                            userIds.add(response.group_user_list[i].user_id)
                        }
                        mCallMemberResult!!.onGotMemberList(userIds)
                    }


                },
                Response.ErrorListener { error ->
                    val s = "error $error"
                    print(s)
                    // A network failure only shows a toast, and the call kit's result callback is
                    // never invoked.
                    Toast.makeText(this, getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                })


        request1.params = params
        mQueue.add(request1)

    }

    private fun initView() {

        targetId = intent.data.getQueryParameter("targetId")


        // A missing title falls back to a fixed default label, which is shown in the toolbar and
        // passed to group settings.
        if (intent.data.getQueryParameter("title") == null) {
            name = "咨询商家"
        } else {
            name = intent.data.getQueryParameter("title")
        }
        // send=true posts one text message into the group named by targetId; the send callbacks
        // ignore the outcome.
        if (intent.data.getQueryParameter("send") != null) {
            if (intent.data.getQueryParameter("send").equals("true")) {

                val myTextMessage = TextMessage.obtain("已创建群组,开始聊天吧")
                val myMessage = Message.obtain(intent.data.getQueryParameter("targetId"), Conversation.ConversationType.GROUP, myTextMessage)

                RongIM.getInstance().sendMessage(myMessage, null, null, object : IRongCallback.ISendMessageCallback {

                    override fun onAttached(message: Message) {
                    }

                    override fun onSuccess(message: Message) {

                    }

                    override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                    }
                })
            }
        }
        // Upper-cases the last path segment with Locale.US, so "group" maps to GROUP whatever the
        // device locale; valueOf throws on a segment that names no ConversationType.
        isGroup = Conversation.ConversationType.valueOf(intent.data.lastPathSegment.toUpperCase(Locale.US)).equals(Conversation.ConversationType.GROUP)
        toolBar = findViewById(R.id.tool_conversation)
        toolBar!!.set(R.mipmap.back, R.mipmap.store_more, name)
        val ex = findViewById<RongExtension>(R.id.rc_extension)
        val list = ex.pluginModules
        // Removes only the first plugin whose class simple name is FilePlugin, so that plugin
        // disappears from the input panel; the loop stops at that match.
        for (i in 0..list.size - 1) {
            if (list[i].javaClass.simpleName == "FilePlugin") {
                ex.removePlugin(list[i])
                break
            }
        }
        LogUtils.print(intent.data)
        toolBar!!.findViewById<ImageButton>(R.id.tool_ibtn_left).setOnClickListener(this)
        toolBar!!.findViewById<ImageButton>(R.id.tool_ibtn_right).setOnClickListener(this)
        val uri = intent.data
        val converType = Conversation.ConversationType.valueOf(uri.lastPathSegment.toUpperCase(Locale.US))
        val valueType = converType.value
        // Types other than 1 and 3 leave the right button with the visibility set in the layout.
        if (valueType == 1) {
            //单聊
            toolBar!!.findViewById<ImageButton>(R.id.tool_ibtn_right).visibility = View.INVISIBLE
        } else if (valueType == 3) {
            //群聊
            isGroup = true
            toolBar!!.findViewById<ImageButton>(R.id.tool_ibtn_right).visibility = View.VISIBLE
        }
        // The listener is global, so the most recently created conversation screen receives the
        // clicks.
        RongIM.setConversationClickListener(this)


    }

}
