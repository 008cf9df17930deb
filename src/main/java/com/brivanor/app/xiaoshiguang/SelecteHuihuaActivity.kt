/*
 * Shows the user's group and private conversations from the RongIM conversation list, lets the
 * user narrow them by typing, and opens a tapped entry as a chat. onCreate runs initView before
 * initData, because initView creates the lists and adapter that the load callback fills. The array
 * field holds every loaded entry and array2 holds the current matches. The adapter's data is
 * switched between those two lists as the search text changes.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.brivanor.app.xiaoshiguang.adapter.SelectConversationAdapter
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.entity.ConversationEntity
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import io.rong.imkit.RongIM
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.activity_selecte_huihua.*

class SelecteHuihuaActivity : Base2Activity(), View.OnClickListener {

    override fun onClick(v: View?) {
        // v!! throws if the view is null; any id other than tv_cancel is ignored.
        when (v!!.id) {
            R.id.tv_cancel -> finish()
        }
    }

    // Holds every loaded entry and is filled only in the load callback; array2 is reused for
    // search matches and cleared on each non-empty edit.
    private var array: ArrayList<ConversationEntity>? = null
    private var array2: ArrayList<ConversationEntity>? = null
    // Built around the same list object as array, so entries appended to array appear once the
    // adapter is notified.
    private var adapter: SelectConversationAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selecte_huihua)
        // Must come before initData, whose callback dereferences array and adapter with !!.
        initView()
        initData()
    }

    private fun initData() {
        RongIM.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>) {
                // For an empty result the range is 0..-1, so nothing is added, but the adapter is
                // still notified. Conversation types other than GROUP and PRIVATE are skipped.
                for (i in 0..(conversations.size - 1)) {
                    if (conversations[i].conversationType == Conversation.ConversationType.GROUP) {
                        // Reads only group info that is already cached; when it is absent, the
                        // name falls back to the conversation's title.
                        val group = RongUserInfoManager.getInstance().getGroupInfo(conversations[i].targetId)

                        val entity: ConversationEntity = ConversationEntity()
                        entity.id = conversations[i].targetId
                        // Stores the type as its int value, which the item click later compares
                        // against PRIVATE.
                        entity.type = conversations[i].conversationType.value

                        if (group != null)
                            entity.name = group.name
                        else
                            entity.name = conversations[i].conversationTitle

                        // With cached group info, only the path of its portrait URI is kept and
                        // appended to the head server's address, so the URI's scheme, host and query
                        // are dropped.
                        if (group != null && group.portraitUri != null)
                            entity.head = HttpAddress.HEAD_ADDRESS + (group.portraitUri).path
                        else
                            entity.head = conversations[i].portraitUrl

                        array!!.add(entity)
                    } else if (conversations[i].conversationType == Conversation.ConversationType.PRIVATE) {
                        // Same steps as the group branch, using cached user info instead of group
                        // info.
                        val privatet = RongUserInfoManager.getInstance().getUserInfo(conversations[i].targetId)

                        val entity: ConversationEntity = ConversationEntity()
                        entity.id = conversations[i].targetId
                        entity.type = conversations[i].conversationType.value

                        if (privatet != null)
                            entity.name = privatet.name
                        else
                            entity.name = conversations[i].conversationTitle

                        if (privatet != null && privatet.portraitUri != null)
                            entity.head = HttpAddress.HEAD_ADDRESS + (privatet.portraitUri).path
                        else
                            entity.head = conversations[i].portraitUrl

                        array!!.add(entity)
                    }
                }
                // A single refresh runs after the whole list is built, not one per entry.
                adapter!!.notifyDataSetChanged()
                LogUtils.print("notify:" + array!!.size)
                LogUtils.print("liv:" + liv.adapter!!.itemCount)
            }

            // On error nothing is added, the list stays empty and a message is shown.
            override fun onError(errorCode: RongIMClient.ErrorCode) {
                LogUtils.print("onError:" + errorCode.message)
                Toast.makeText(this@SelecteHuihuaActivity, errorCode.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun initView() {
        tv_cancel.setOnClickListener(this)
        array = ArrayList()
        array2 = ArrayList()

        adapter = SelectConversationAdapter(this, array!!)
        liv.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        liv.adapter = adapter
        adapter!!.setListener(object : SelectConversationAdapter.OnRecyclerViewItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Anything whose stored type is not PRIVATE is opened as a group chat, using the
                // id and name of the entry in whichever list is currently shown.
                if (adapter!!.data[position].type == Conversation.ConversationType.PRIVATE.value)
                    RongIM.getInstance().startPrivateChat(this@SelecteHuihuaActivity, adapter!!.data[position].id, adapter!!.data[position].name)
                else
                    RongIM.getInstance().startGroupChat(this@SelecteHuihuaActivity, adapter!!.data[position].id, adapter!!.data[position].name)
            }
        })
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // When the text becomes empty, the else branch puts the full list back on the
                // adapter.
                if (s!!.length > 0) {
                    // Show only the conversations whose name contains the typed text
                    array2!!.clear()
                    for (i in 0..(array!!.size - 1)) {
                        LogUtils.print("name:" + array!![i].name + "    select:" + s.toString() + "   have:" + array!![i].name.contains(s.toString()))
                        // contains is case-sensitive, so typing "Team" matches "My Team" but not
                        // "my team". Every edit rescans the full list.
                        if (array!![i].name.contains(s.toString())) {
                            array2!!.add(array!![i])
                        }
                    }
                    // The adapter now shares array2, so the next clear empties the shown data
                    // before notifyDataSetChanged runs.
                    adapter!!.data = array2!!
                    adapter!!.notifyDataSetChanged()
                } else {
                    adapter!!.data = array!!
                    adapter!!.notifyDataSetChanged()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }


}
