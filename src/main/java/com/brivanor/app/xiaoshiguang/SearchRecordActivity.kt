/*
 * Searches the messages of one group conversation, whose target id comes from the "id" intent
 * extra, and lists the hits. initView looks up the Conversation asynchronously into sation. After
 * that, each text change starts two independent searches. searchConversations supplies the total
 * match count and shows or hides a "no record" banner with the query highlighted. searchMessages
 * fetches the first page of up to 50 messages and installs a new ChattingRecordsAdapter over them.
 * loadMoreChattingRecords continues from the sentTime of mLastMessage and appends into the same
 * list, which the adapter reads to build each row.
 */
package com.brivanor.app.xiaoshiguang

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import io.rong.imkit.RongIM
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.SearchConversationResult
import io.rong.message.FileMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage

import java.text.SimpleDateFormat
import java.util.Date

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.activity_search_record.*

class SearchRecordActivity : Base2Activity(), View.OnClickListener {

    // Set only in the searchMessages success callback and read straight after, so it always holds
    // the latest first page.
    lateinit var mMessages: List<Message>
    // Backing list for the adapter, where null means zero rows. It is the very list object
    // returned by the first-page search, so later pages added by loadMoreChattingRecords grow it
    // in place.
    private var mAdapterMessages: ArrayList<Message>? = null
    private var mMatchCount: Int = 0//所有的数量
    private var mMessageShowCount: Int = 0//当页显示的数量
    // Last element of the most recent non-empty page; its sentTime is the cursor passed to the
    // next page request.
    private var mLastMessage: Message? = null
    // Stays null until getConversation succeeds. If that lookup fails it is never set, and typing
    // then triggers no search at all.
    private var sation: Conversation? = null
    private var mAdapter: ChattingRecordsAdapter? = null
    // Assigned before the sation check, so loadMoreChattingRecords pages with the text currently
    // in the box.
    private var searchString = ""

    override fun onClick(v: View?) {
        // The back icon and the cancel text both just close the screen.
        when (v!!.id) {
            R.id.iv_back, R.id.tv_cancel -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_record)

        initView()
    }

    private fun initView() {
        // Asynchronous lookup of the group conversation; the callbacks fill sation on success and
        // do nothing on error.
        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, intent.getStringExtra("id"), object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(conversation: Conversation?) {
                sation = conversation
            }

            override fun onError(e: RongIMClient.ErrorCode?) {
            }
        })

        tv_cancel.setOnClickListener(this)
        iv_back.setOnClickListener(this)

        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchString = s!!.toString()
                if (sation == null) return
                // Fired on every keystroke. Nothing is searched until the getConversation callback
                // in initView has set sation.
                RongIMClient.getInstance().searchConversations(s.toString(), arrayOf(sation!!.conversationType), arrayOf("RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"), object : RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                    override fun onSuccess(searchConversationResults: List<SearchConversationResult>?) {
                        // The search spans every conversation of this type, so only the entry
                        // whose targetId equals this group's updates the count and the banner.
                        for (result in searchConversationResults!!) {
                            if (result.conversation.targetId == sation!!.targetId) {
                                mMatchCount = result.matchCount

                                // For a query "hi" with no matches, the banner reads 没有找到 + "hi" +
                                // 相关的记录, and the span colours characters 0 to 2 of the inner
                                // builder, i.e. just the query.
                                if (result.matchCount == 0) {
                                    tv_no_record.visibility = View.VISIBLE
                                    var stringBuilder = SpannableStringBuilder()
                                    stringBuilder.append("没有找到")
                                    var str = SpannableStringBuilder(s.toString())
                                    val colorSpan = ForegroundColorSpan(Color.parseColor("#0099ff"))
                                    str.setSpan(colorSpan, 0, s.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                    stringBuilder.append(str)
                                    stringBuilder.append("相关的记录")
                                    tv_no_record.text = stringBuilder
                                } else {
                                    tv_no_record.visibility = View.GONE
                                }
                            }

                        }
                    }

                    override fun onError(e: RongIMClient.ErrorCode?) {

                    }

                })

                // Start time 0 requests the first page of at most 50 hits. This callback and the
                // match-count callback above may complete in either order.
                RongIMClient.getInstance().searchMessages(sation!!.conversationType, sation!!.targetId, s.toString(), 50, 0, object : RongIMClient.ResultCallback<List<Message>>() {

                    override fun onSuccess(messages: List<Message>?) {
                        mMessageShowCount = messages!!.size
                        mMessages = messages
                        // An empty result clears the previous rows but keeps mLastMessage.
                        if (mMessages.size != 0) {
                            // The cast needs the library to hand back an ArrayList. A fresh
                            // adapter is created for every non-empty result rather than reusing
                            // the old one.
                            mAdapterMessages = messages as ArrayList<Message>
                            mAdapter = ChattingRecordsAdapter()
                            liv.adapter = mAdapter
                            mLastMessage = mMessages[mMessages.size - 1]

                        } else {
                            mAdapterMessages = null
                            mAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onError(e: RongIMClient.ErrorCode?) {
                        if ((s.toString()) == "") {
                        }
                    }

                })
            }
        })
    }


    /**
     * 加载更多数据
     */
    private fun loadMoreChattingRecords() {
        // Needs a prior non-empty first page, because mLastMessage supplies the start time and
        // mAdapterMessages receives the rows.
        RongIMClient.getInstance().searchMessages(sation!!.conversationType, sation!!.targetId, searchString, 50, mLastMessage!!.sentTime, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(messages: List<Message>?) {
                mMessageShowCount += messages!!.size
                // With mMatchCount 120, pages of 50 and 50 raise the shown count to 100 and both
                // are appended. A further 20 reaches exactly 120 and is still appended. Once the
                // sum passes the match count, the page is dropped while the cursor below still
                // advances.
                if (mMatchCount >= mMessageShowCount) {
                    mAdapterMessages!!.addAll(messages)
                    mAdapter!!.notifyDataSetChanged()
                }

                if (messages!!.size > 0) {
                    mLastMessage = messages[messages.size - 1]
                }
            }

            override fun onError(e: RongIMClient.ErrorCode?) {

            }

        })
    }

    /**
     * 获取到不同类型消息中的显示内容
     *
     * @param messageContent
     * @return
     */
    private fun getContent(messageContent: MessageContent): String {
        // Any type other than text, rich-content or file messages yields an empty string.
        var content = ""
        if (messageContent is TextMessage) {    // 文本消息
            content = messageContent.content
        } else if (messageContent is RichContentMessage) {   // 图文消息
            content = messageContent.title
        } else if (messageContent is FileMessage) { //文件消息
            content = messageContent.name
        }
        return content
    }

    internal inner class ChattingRecordsAdapter : BaseAdapter() {

        override fun getCount(): Int {
            // A null list, set when a search finds nothing, shows an empty list view.
            return if (mAdapterMessages !== null) mAdapterMessages!!.size else 0
        }

        override fun getItem(position: Int): Any? {
            if (mAdapterMessages != null) {
                return if (position < mAdapterMessages!!.size) mAdapterMessages!![position] else null
            }
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // getItem returns null for out-of-range positions, so the non-null assertions below
            // rely on position being below getCount.
            val message = getItem(position) as Message?

            val holder: ChattingRecordsViewHolder
            val view: View
            // Standard row recycling. A new view is inflated only when none is supplied, and its
            // holder is kept in the tag so a reused view skips the findViewById calls.
            if (convertView == null) {
                holder = ChattingRecordsViewHolder()
                view = View.inflate(baseContext, R.layout.inflater_search_record, null)
                holder.tv_name = view.findViewById<TextView>(R.id.tv_name)
                holder.tv_content = view.findViewById<TextView>(R.id.tv_content)
                holder.tv_time = view.findViewById<TextView>(R.id.tv_time)
                holder.img_head = view.findViewById<ImageView>(R.id.img_head)

                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ChattingRecordsViewHolder
            }

            RongUserInfoManager.getInstance().getGroupUserInfo(this@SearchRecordActivity.intent.getStringExtra("id"), message!!.senderUserId)

            // The avatar comes from the user info embedded in the message content and is
            // centre-cropped with corner radius 10 and margin 0.
            Glide.with(this@SearchRecordActivity).load(message.content.userInfo.portraitUri).bitmapTransform(CenterCrop(this@SearchRecordActivity), RoundedCornersTransformation(this@SearchRecordActivity, 10, 0)).into(holder.img_head)

            LogUtils.print("name:" + message.content.userInfo.name + "  content:" + getContent(message!!.content) + "   head:" + message!!.content.userInfo.portraitUri)
            holder.tv_name!!.text = message.content.userInfo.name
            holder.tv_content!!.text = getContent(message!!.content)
            // The day is formatted as year-month-day, then every dash is swapped for a slash,
            // giving yyyy/MM/dd in the device's default time zone.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = simpleDateFormat.format(Date(message!!.sentTime))
            val dateForma2 = date.replace("-", "/")
            holder.tv_time!!.text = dateForma2

            return view
        }
    }

    // Caches the four row views of one inflated row; the fields are filled once in getView and
    // read on every reuse.
    inner class ChattingRecordsViewHolder {
        var tv_name: TextView? = null
        var tv_content: TextView? = null
        var tv_time: TextView? = null
        var img_head: ImageView? = null
    }
}
