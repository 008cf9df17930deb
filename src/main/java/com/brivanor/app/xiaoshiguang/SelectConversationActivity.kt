/*
 * Lets the user pick a recent RongIM chat and share an item into it as a CustomizeMessage.
 * initView starts an asynchronous load of the conversation list into array, which the adapter
 * displays; typing in the search box copies matching entries into array2 and points the adapter at
 * that list instead. Tapping a row opens a confirmation pop-up and stores that row's type, id,
 * name and head in fields, and tv_send builds and sends the message from those fields plus the
 * share extras of the starting intent. ll_haoyou passes the same extras on to
 * SelectFriend2Activity, and onConversationClick offers a second send path driven by a
 * UIConversation instead of the stored fields.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.adapter.SelectConversationAdapter
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.ConversationEntity
import com.brivanor.app.xiaoshiguang.rong.CustomizeMessage
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager
import com.brivanor.app.xiaoshiguang.view.MyToolBar

import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.model.UIConversation
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * Implements RongIM's ConversationListBehaviorListener; the portrait and long-click callbacks
 * return false, leaving those events unhandled here, while onConversationClick returns true.
 */
class SelectConversationActivity : Base2Activity(),View.OnClickListener,RongIM.ConversationListBehaviorListener{
    override fun onConversationPortraitClick(p0: Context?, p1: Conversation.ConversationType?, p2: String?): Boolean {
        return false
    }

    override fun onConversationPortraitLongClick(p0: Context?, p1: Conversation.ConversationType?, p2: String?): Boolean {
        return false
    }

    override fun onConversationLongClick(p0: Context?, p1: View?, p2: UIConversation?): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only non-group conversations send anything: the recipient id, title and icon path come from
     * the clicked UIConversation, and the message always goes out as PRIVATE. A GROUP click sends
     * nothing but still returns true.
     */
    override fun onConversationClick(p0: Context?, p1: View?, p2: UIConversation?): Boolean {
        if (p2!!.conversationType!=Conversation.ConversationType.GROUP){
            val id=p2.conversationTargetId;
            val name=p2.uiConversationTitle
            // Only the path of the icon URI is kept, so its scheme and host are dropped; a null
            // iconUrl would throw here, because the call goes straight to path.
            val head=p2.iconUrl.path
            // shareType falls back to 0 when the intent lacks it. The content label is fixed
            // here, unlike the tv_send path, which reads it from the intent.
            val message=CustomizeMessage(id,name,head,NiuActivityManager.getInstance().main.user_id,NiuActivityManager.getInstance().main.user_name,"extra",intent.getIntExtra("shareType",0),intent.getStringExtra("shareName"),intent.getStringExtra("shareDes"),intent.getStringExtra("shareAvatar"),"[店铺分享]",intent.getStringExtra("valueId"))
            LogUtils.print("send:    "+message.toString())
            // The literal strings "pushContent" and "pushData" are passed as the push content and
            // push data; every callback only logs, so the user gets no feedback on success or
            // failure.
            RongIM.getInstance().sendMessage(Message.obtain(p2.conversationTargetId, Conversation.ConversationType.PRIVATE, message),"pushContent","pushData",object :IRongCallback.ISendMessageCallback{
                override fun onAttached(p0: Message?) {
                    LogUtils.print("onAttached")
                }

                override fun onSuccess(p0: Message?) {
                    LogUtils.print("onSuccess")
                }

                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                    LogUtils.print("onError:"+p1!!.message)
                }
            })

        }
        return true
    }

    /**
     * array holds every loaded conversation and array2 the current search matches; the adapter's
     * data is switched between the two by the text watcher.
     */
    private var adapter:SelectConversationAdapter?=null
    private var array:ArrayList<ConversationEntity>?=null
    private var array2:ArrayList<ConversationEntity>?=null
    private var img_head:ImageView?=null
    private var tv_name:TextView?=null
    /**
     * Dispatches on the clicked view's id; ids not listed below do nothing.
     */
    override fun onClick(p0: View?) {
        when(p0!!.id){
            R.id.tv_cancel->{
                finish()
            }
            // Only moves from the hint state to the edit state: the hint and its label hide, the
            // edit box shows and takes focus. Once view_search is hidden, a second tap does
            // nothing.
            R.id.rl_search->{
                if (findViewById<View>(R.id.view_search).visibility==View.VISIBLE){
                    findViewById<View>(R.id.view_search).visibility=View.INVISIBLE
                    findViewById<TextView>(R.id.tv_search).visibility=View.INVISIBLE
                    findViewById<EditText>(R.id.edt_content).visibility=View.VISIBLE
                    findViewById<EditText>(R.id.edt_content).requestFocus()
                    // The keyboard is forced open after requestFocus so the user can type at once.
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(findViewById<EditText>(R.id.edt_content), InputMethodManager.SHOW_FORCED)

                }
            }
            // Closing the pop-up leaves the stored selection fields as they are; the next row tap
            // overwrites them.
            R.id.tv_cancel2->{
                findViewById<View>(R.id.view_mask).visibility=View.GONE
                findViewById<RelativeLayout>(R.id.rl_pop).visibility=View.GONE
            }
            // Sends to the conversation saved by the last row tap. A PRIVATE type uses the
            // intent's "content" extra as the label; any other type is sent as GROUP with the
            // fixed label. Rows only come from GROUP or PRIVATE conversations, so the else branch
            // means GROUP in practice.
            R.id.tv_send->{
                findViewById<View>(R.id.view_mask).visibility=View.GONE
                findViewById<RelativeLayout>(R.id.rl_pop).visibility=View.GONE
                // Declared nullable, but every branch assigns it before use.
                var message:CustomizeMessage?=null
                if (type== Conversation.ConversationType.PRIVATE.value){
                    message = CustomizeMessage(targetId, name, head, NiuActivityManager.getInstance().main.user_id,NiuActivityManager.getInstance().main.user_name,"extra",intent.getIntExtra("shareType", 0),intent.getStringExtra("shareName"), intent.getStringExtra("shareDes"), intent.getStringExtra("shareAvatar"), intent.getStringExtra("content"), intent.getStringExtra("valueId"))
                    LogUtils.print("send:    "+message.toString())

                    RongIM.getInstance().sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, message),"pushContent","pushData",object :IRongCallback.ISendMessageCallback{
                        override fun onAttached(p0: Message?) {
                            LogUtils.print("onAttached")
                        }

                        override fun onSuccess(p0: Message?) {
                            LogUtils.print("onSuccess")
                        }

                        override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                            LogUtils.print("onError:"+p1!!.message)
                        }
                    })
                }else{
                    message = CustomizeMessage(targetId, name, head, NiuActivityManager.getInstance().main.user_id,NiuActivityManager.getInstance().main.user_name,"extra",intent.getIntExtra("shareType", 0),intent.getStringExtra("shareName"), intent.getStringExtra("shareDes"), intent.getStringExtra("shareAvatar"), "[店铺分享]", intent.getStringExtra("valueId"))
                    LogUtils.print("send:    "+message.toString())
                    RongIM.getInstance().sendMessage(Message.obtain(targetId, Conversation.ConversationType.GROUP, message),"pushContent","pushData",object :IRongCallback.ISendMessageCallback{
                        override fun onAttached(p0: Message?) {
                            LogUtils.print("onAttached")
                        }

                        override fun onSuccess(p0: Message?) {
                            LogUtils.print("onSuccess")
                        }

                        override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                            LogUtils.print("onError:"+p1!!.message)
                        }
                    })
                }


            }
            // Forwards all six share extras unchanged; shareType again falls back to 0 when
            // absent.
            R.id.ll_haoyou->{
                val intent=Intent(this,SelectFriend2Activity::class.java)
                intent.putExtra("shareName", getIntent().getStringExtra("shareName"))
                intent.putExtra("shareDes", getIntent().getStringExtra("shareDes"))
                intent.putExtra("shareType", getIntent().getIntExtra("shareType", 0))
                intent.putExtra("content", getIntent().getStringExtra("content"))
                intent.putExtra("shareAvatar",getIntent().getStringExtra("shareAvatar"))
                intent.putExtra("valueId", getIntent().getStringExtra("valueId"))
                // Request code 401; onActivityResult below only calls super, so this screen does
                // not read the result.
                startActivityForResult(intent,401)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Selection state written by the row-click listener and read by tv_send; type holds a
     * ConversationType value, and the rest stay empty strings until a row is tapped.
     */
    private var type=0
    private var targetId:String=""
    private var name=""
    private var head=""

    private var fragment:ConversationListFragment?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_conversation)
        initView()
    }

    /**
     * The list request is issued before the adapter is created, and its onSuccess dereferences
     * adapter!!, so it depends on the callback running after this method has assigned the adapter.
     */
    private fun initView() {
        // Both lists must exist before the text watcher or the list callback runs, since both
        // dereference them with !!.
        array= ArrayList()
        array2=ArrayList()
        findViewById<LinearLayout>(R.id.ll_haoyou).setOnClickListener(this@SelectConversationActivity)
        img_head=findViewById(R.id.img_head)
        tv_name=findViewById(R.id.tv_name)
        findViewById<MyToolBar>(R.id.tool).set(0, 0, "选择一个聊天")
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener(this)

        findViewById<EditText>(R.id.edt_content).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // An empty box restores the full list. contains is case-sensitive: with names "Tea
                // Club" and "Tom", "T" keeps both, "Te" keeps only "Tea Club", and "te" keeps
                // neither.
                if (p0!!.length>0){
                    // Keep only the conversations whose name contains the typed text
                    array2!!.clear()
                    // i is incremented before the contains check, so index i-1 refers to the
                    // element just logged.
                    var i=0;
                    while (i<array!!.size){
                        LogUtils.print("name:"+array!![i].name+"    select:"+p0.toString()+"   have:"+array!![i].name.contains(p0.toString()))
                        i++
                        if (array!![i-1].name.contains(p0.toString())){
                            array2!!.add(array!![i-1])
                        }
                    }
                    // After this, row positions refer to array2, and the click listener reads
                    // adapter.data, so a tap picks the filtered row and not the row at that index
                    // in array.
                    adapter!!.data = array2!!
                    adapter!!.notifyDataSetChanged()
                }else{
                    adapter!!.data = array!!
                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        findViewById<View>(R.id.view_mask).setOnClickListener(this)
        // Asynchronous load of the local conversation list. Only GROUP and PRIVATE conversations
        // become entities; any other type is skipped. Names and portraits come from
        // RongUserInfoManager's cache first, then from the Conversation itself.
        RongIM.getInstance().getConversationList(object :RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>) {
                var i=0;
                while (i<conversations.size){
                    if (conversations.get(i).conversationType== Conversation.ConversationType.GROUP){
                        // Returns null when no group info is available; both the name and the
                        // portrait then fall back to the conversation's own title and portraitUrl.
                        val group=RongUserInfoManager.getInstance().getGroupInfo(conversations[i].targetId)
                        val entity= ConversationEntity()
                        entity.id=conversations[i].targetId
                        entity.type=conversations[i].conversationType.value
                        if (group!=null){
                            entity.name=group.name
                        }else{
                            entity.name=conversations[i].conversationTitle
                        }
                        if (group!=null&&group.portraitUri!=null){
                            // The cached portrait's path is appended to the head server's address,
                            // so any host in the cached URI is dropped.
                            entity.head=HttpAddress.HEAD_ADDRESS+group.portraitUri.path
                        }else{
                            entity.head=conversations[i].portraitUrl
                        }
                        array!!.add(entity)
                    }else if (conversations[i].conversationType==Conversation.ConversationType.PRIVATE){
                        // Same lookup for one-to-one chats, using cached user info. When a cached
                        // portrait exists, the head becomes HEAD_ADDRESS followed by its path, so
                        // a path such as "/p/1.jpg" is appended directly to that address.
                        val privatet=RongUserInfoManager.getInstance().getUserInfo(conversations[i].targetId)
                        val entity= ConversationEntity()
                        entity.id=conversations[i].targetId
                        entity.type=conversations[i].conversationType.value
                        if (privatet!=null){
                            entity.name=privatet.name
                        }else{
                            entity.name=conversations[i].conversationTitle
                        }
                        if (privatet!=null&&privatet.portraitUri!=null){
                            entity.head=HttpAddress.HEAD_ADDRESS+privatet.portraitUri.path
                        }else{
                            entity.head=conversations[i].portraitUrl
                        }
                        array!!.add(entity)
                    }
                    i++
                }
                // A single refresh after all entries are added.
                adapter!!.notifyDataSetChanged()
                LogUtils.print("notify:"+array!!.size)
                // Reads the item count back from the RecyclerView only for logging.
                LogUtils.print("liv:"+findViewById<RecyclerView>(R.id.liv).adapter!!.itemCount)
            }

            // On failure the error text is shown as a toast and the list stays empty.
            override fun onError(errorCode: RongIMClient.ErrorCode) {
                LogUtils.print("onError:"+errorCode.message)
                Toast.makeText(this@SelectConversationActivity, errorCode.message, Toast.LENGTH_SHORT).show()
            }

        })

        findViewById<TextView>(R.id.tv_cancel2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send).setOnClickListener(this)



        // Built with array, so the full list is shown until the search text changes.
        adapter=  SelectConversationAdapter(this,array!!)
        findViewById<RecyclerView>(R.id.liv).layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.liv).adapter=adapter
        // A row tap fills the pop-up from the tapped entry and stores its data for tv_send.
        adapter!!.setListener(object:SelectConversationAdapter.OnRecyclerViewItemClickListener{

            @SuppressLint("WrongViewCast")
            override fun onClick(view: View, position: Int) {
                findViewById<View>(R.id.view_mask).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_pop).visibility=View.VISIBLE
                // Reads from adapter.data, so under an active filter the position indexes array2.
                Glide.with(this@SelectConversationActivity).load(adapter!!.data[position].head).into(img_head)

                tv_name!!.text=adapter!!.data[position].name

                // Remember the chosen conversation for the send button
                type=adapter!!.data[position].type
                name=adapter!!.data[position].name
                targetId=adapter!!.data[position].id
                head=adapter!!.data[position].head
            }

        })

    }

}
