/*
 * Binds a list of PinglunEntity comments into RecyclerView rows, each showing the author's
 * circle-cropped avatar, name, an age badge chosen by sex, VIP labels, the text, and distance plus
 * time. Up to three replies from each entity's reply_list are shown inline as coloured
 * "name:content" or "name:@target:content" lines. Row taps go to an optional listener installed
 * through setListener. A tap on the single inline reply calls back into the owning
 * ShopBlogDetailActivity. When reply_num exceeds three, a button opens PingLunActivity with the
 * comment's details. Rows are recycled, so every bind sets the visibility of all reply views again
 * rather than relying on defaults.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.PingLunActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.ShopBlogDetailActivity
import com.brivanor.app.xiaoshiguang.htttp.entity.PinglunEntity
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * Keeps the context, the comment list and the host activity for the adapter's lifetime. The list
 * is read by index on every bind and in click lambdas, so any change to it needs a matching
 * RecyclerView notify call before the next layout.
 */
class ShopBlogDetailAdapter(
    var context: Context, var data: ArrayList<PinglunEntity>, var activity: ShopBlogDetailActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up the row's views once when the holder is created, so binding a recycled row reuses
     * them without searching again. The two VIP labels are not cached here and are looked up on
     * each bind instead.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_age: TextView
        lateinit var tv_content: TextView
        lateinit var tv_distance: TextView
        lateinit var tv_reply1: TextView
        lateinit var tv_reply2: TextView
        lateinit var tv_reply3: TextView
        lateinit var btn_chakan: Button
        lateinit var ll_reply: LinearLayout

        init {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            tv_age = view.findViewById(R.id.tv_age)
            tv_content = view.findViewById(R.id.tv_content)
            tv_distance = view.findViewById(R.id.tv_distance)
            tv_reply1 = view.findViewById(R.id.tv_comments1)
            tv_reply2 = view.findViewById(R.id.tv_comments2)
            tv_reply3 = view.findViewById(R.id.tv_comments3)
            btn_chakan = view.findViewById(R.id.btn_comment_chakan)
            ll_reply = view.findViewById(R.id.ll_reply)
        }
    }

    /**
     * There is a single row type, so viewType is ignored. attachToRoot is false because
     * RecyclerView attaches the row itself, while passing parent still lets the layout params from
     * inflater_pinglun apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.inflater_pinglun, parent, false)
        return ItemHolder(view)
    }

    /**
     * The cast is sound because onCreateViewHolder only ever returns ItemHolder. Each branch below
     * sets every reply view's visibility, so a recycled row that once showed three replies cannot
     * leak them into a row with fewer.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemHolder
        // Glide scales the head image to fill the view, then crops it to a circle. The load is
        // tied to the adapter's context rather than to the view.
        Glide.with(context).load(data[position].head).centerCrop().bitmapTransform(CropCircleTransformation(context)).into(itemHolder.img_head)
        itemHolder.tv_name.text = data[position].name
        itemHolder.tv_age.text = data[position].age
        // Only sex == 1 picks the man label. Every other value, including 0 or an unset value,
        // falls through to the girl label.
        itemHolder.tv_age.setBackgroundResource(if (data[position].sex == 1) R.mipmap.label_man else R.mipmap.label_girl)
        // vip == 1 shows tv_vip and vip == 2 shows tv_vip_year. Any other value hides both, and
        // the two are never shown together.
        itemHolder.itemView.findViewById<View>(R.id.tv_vip).visibility = if (data[position].vip == 1) View.VISIBLE else View.GONE
        itemHolder.itemView.findViewById<View>(R.id.tv_vip_year).visibility = if (data[position].vip == 2) View.VISIBLE else View.GONE
        itemHolder.tv_content.text = data[position].content
        // For example, dis "1.2km" and create_time "10:05" produce "1.2km · 10:05".
        itemHolder.tv_distance.text = data[position].dis + " · " + data[position].create_time

        // The lambda captures the position at bind time and hands it to the listener with the row
        // view. While no listener is set, tapping the row does nothing.
        itemHolder.itemView.setOnClickListener {
            if (listener != null) {
                listener?.onClick(itemHolder.itemView, position)
            }
        }
        // Only the one-reply case installs a listener on tv_reply1, so a recycled row must lose it
        // here. setOnClickListener marks the view clickable even when given null, which is why the
        // flag is reset on the next line.
        itemHolder.tv_reply1.setOnClickListener(null)
        itemHolder.tv_reply1.isClickable = false
        // Up to three replies are shown inline; the author part is coloured darker than the content
        when (data[position].reply_list.size) {
            // With no replies, the whole reply container and the view-all button are hidden.
            0 -> {
                itemHolder.ll_reply.setVisibility(View.GONE)
                itemHolder.tv_reply1.setVisibility(View.GONE)
                itemHolder.tv_reply2.setVisibility(View.GONE)
                itemHolder.tv_reply3.setVisibility(View.GONE)
                itemHolder.btn_chakan.setVisibility(View.GONE)
            }
            // With exactly one reply, only the first line is shown. This is the only case where
            // tapping a reply line starts a reply.
            1 -> {
                itemHolder.ll_reply.setVisibility(View.VISIBLE)
                itemHolder.tv_reply1.setVisibility(View.VISIBLE)
                itemHolder.tv_reply2.setVisibility(View.GONE)
                itemHolder.tv_reply3.setVisibility(View.GONE)
                itemHolder.btn_chakan.setVisibility(View.GONE)
                // An appoint_user_id equal to the string "0" gives the plain "name:content" form.
                // Any other value adds "@appoint_user_name:" between the name and the content.
                if (data[position].reply_list[0].appoint_user_id == "0") {
                    itemHolder.tv_reply1.text = data[position].reply_list[0].name + ":" + data[position].reply_list[0].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply1.text.toString())
                    // The dark span covers the name and its colon. For example, name "Li" gives a
                    // prefix length of 3, so characters 0 to 3 are dark and the rest is grey.
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[0].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The grey span starts exactly where the dark one ends and runs to the end of
                    // the text. With EXCLUSIVE_EXCLUSIVE on both spans, neither grows if text is
                    // later inserted at its edges.
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[0].name + ":").length,
                        itemHolder.tv_reply1.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Replaces the plain string set above with the styled builder. The plain
                    // assignment exists only to compute the text and its length.
                    itemHolder.tv_reply1.text = style
                } else {
                    // For example, name "Li", target "Wu" and content "ok" give "Li:@Wu:ok", nine
                    // characters long. The dark span still covers 0 to 3, so "@Wu:ok" is grey.
                    itemHolder.tv_reply1.text = data[position].reply_list[0].name + ":@" +
                            data[position].reply_list[0].appoint_user_name + ":" + data[position].reply_list[0].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply1.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[0].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[0].name + ":").length,
                        itemHolder.tv_reply1.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply1.text = style
                }

                // Passes the parent comment_id together with the first reply's user_id, name and
                // the row position. This lets the activity address a new reply to that reply's
                // author.
                itemHolder.tv_reply1.setOnClickListener {
                    activity.reply(
                        data[position].comment_id, data[position].reply_list[0].user_id, data[position].reply_list[0].name, position
                    )
                    LogUtils.print("click:  101")
                }
            }
            // With two replies, both lines are filled the same way but neither is clickable,
            // because the listener was cleared earlier in this bind.
            2 -> {
                itemHolder.ll_reply.setVisibility(View.VISIBLE)
                itemHolder.tv_reply1.setVisibility(View.VISIBLE)
                itemHolder.tv_reply2.setVisibility(View.VISIBLE)
                itemHolder.tv_reply3.setVisibility(View.GONE)
                itemHolder.btn_chakan.setVisibility(View.GONE)
                if (data[position].reply_list[0].appoint_user_id == "0") {
                    itemHolder.tv_reply1.text = data[position].reply_list[0].name +
                            ":" + data[position].reply_list[0].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply1.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[0].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[0].name + ":").length,
                        itemHolder.tv_reply1.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply1.text = style
                } else {
                    itemHolder.tv_reply1.text = data[position].reply_list[0].name +
                            ":@" + data[position].reply_list[0].appoint_user_name + ":" + data[position].reply_list[0].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply1.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[0].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[0].name + ":").length,
                        itemHolder.tv_reply1.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply1.text = style
                }

                // The second reply follows the same pattern as the first, reading reply_list[1]
                // and writing into tv_reply2.
                if (data[position].reply_list[1].appoint_user_id == "0") {
                    itemHolder.tv_reply2.text = data[position].reply_list[1].name +
                            ":" + data[position].reply_list[1].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply2.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[1].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[1].name + ":").length,
                        itemHolder.tv_reply2.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply2.text = style
                } else {
                    itemHolder.tv_reply2.text = data[position].reply_list[1].name +
                            ":@" + data[position].reply_list[1].appoint_user_name + ":" + data[position].reply_list[1].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply2.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[1].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[1].name + ":").length,
                        itemHolder.tv_reply2.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply2.text = style
                }
            }
            else -> {
                // Any size of three or more lands here, but only indices 0 to 2 are rendered.
                // Whether more exist is judged from reply_num below, not from the list size.
                itemHolder.ll_reply.setVisibility(View.VISIBLE)
                itemHolder.tv_reply1.setVisibility(View.VISIBLE)
                itemHolder.tv_reply2.setVisibility(View.VISIBLE)
                itemHolder.tv_reply3.setVisibility(View.VISIBLE)
                // The first reply's text and spans are built the same way as in the smaller cases.
                if (data[position].reply_list[0].appoint_user_id == "0") {
                    itemHolder.tv_reply1.text = data[position].reply_list[0].name +
                            ":" + data[position].reply_list[0].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply1.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[0].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[0].name + ":").length,
                        itemHolder.tv_reply1.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply1.text = style
                } else {
                    itemHolder.tv_reply1.text = data[position].reply_list[0].name +
                            ":@" + data[position].reply_list[0].appoint_user_name + ":" + data[position].reply_list[0].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply1.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[0].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[0].name + ":").length,
                        itemHolder.tv_reply1.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply1.text = style
                }

                // The second reply follows the same pattern, reading reply_list[1] into tv_reply2.
                if (data[position].reply_list[1].appoint_user_id == "0") {
                    itemHolder.tv_reply2.text = data[position].reply_list[1].name +
                            ":" + data[position].reply_list[1].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply2.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[1].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[1].name + ":").length,
                        itemHolder.tv_reply2.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply2.text = style
                } else {
                    itemHolder.tv_reply2.text = data[position].reply_list[1].name +
                            ":@" + data[position].reply_list[1].appoint_user_name + ":" + data[position].reply_list[1].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply2.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[1].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[1].name + ":").length,
                        itemHolder.tv_reply2.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply2.text = style
                }

                // The third reply follows the same pattern, reading reply_list[2] into tv_reply3.
                // It is only reached when the list has at least three entries.
                if (data[position].reply_list[2].appoint_user_id == "0") {
                    itemHolder.tv_reply3.text = data[position].reply_list[2].name +
                            ":" + data[position].reply_list[2].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply3.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[2].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[2].name + ":").length,
                        itemHolder.tv_reply3.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply3.text = style
                } else {
                    itemHolder.tv_reply3.text = data[position].reply_list[2].name +
                            ":@" + data[position].reply_list[2].appoint_user_name + ":" + data[position].reply_list[2].reply_content
                    val style = SpannableStringBuilder(itemHolder.tv_reply3.text.toString())
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#3c3d3d")),
                        0,
                        (data[position].reply_list[2].name + ":").length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    style.setSpan(
                        ForegroundColorSpan(Color.parseColor("#888888")),
                        (data[position].reply_list[2].name + ":").length,
                        itemHolder.tv_reply3.text.toString().length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    itemHolder.tv_reply3.text = style
                }

                // The button depends on reply_num, the count carried on the entity, not on
                // reply_list.size. A list with more than three entries but reply_num of three or
                // less hides the button.
                if (data[position].reply_num > 3) {
                    itemHolder.btn_chakan.setVisibility(View.VISIBLE)
                    // The label embeds reply_num between fixed text. Because the listener is
                    // replaced on every bind, it always refers to this row's position.
                    itemHolder.btn_chakan.text = "共" + data[position].reply_num + "条评论>"
                    itemHolder.btn_chakan.setOnClickListener {
                        // The full reply list opens in PingLunActivity. The comment_id is passed
                        // under the "id" extra, with the author fields its header shows.
                        var intent = Intent(context, PingLunActivity::class.java)
                        intent.putExtra("id", data[position].comment_id)
                        intent.putExtra("head", data[position].head)
                        intent.putExtra("sex", data[position].sex)
                        intent.putExtra("name", data[position].name)
                        intent.putExtra("vip", data[position].vip)
                        intent.putExtra("content", data[position].content)
                        intent.putExtra("age", data[position].age)
                        intent.putExtra("level", data[position].level)
                        intent.putExtra("dis", data[position].dis)
                        intent.putExtra("create_time", data[position].create_time)
                        context.startActivity(intent)
                    }
                } else {
                    itemHolder.btn_chakan.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * RecyclerView reads this count at each layout pass, so it follows the current size of data.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Stays null until setListener is called. Until then, row taps are ignored by the check in
     * onBindViewHolder.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    /**
     * Holds a single listener, so each call replaces the previous one. Rows bound earlier read the
     * field when tapped, so they pick up the new listener without being rebound.
     */
    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /**
     * Receives the tapped row's itemView and the position captured when that row was last bound.
     */
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)

    }


}
