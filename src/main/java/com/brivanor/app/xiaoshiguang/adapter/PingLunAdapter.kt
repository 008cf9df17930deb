/*
 * Fills a RecyclerView with reply rows from a list of ReplyEntity, one row per element, each
 * inflated from inflater_reply. Binding does several things: it loads a circular avatar with
 * Glide, prefixes the reply with the addressed user's name when appoint_user_id is set, shows one
 * of two VIP labels, picks the age label's background from sex, and joins distance and time. A tap
 * on the avatar opens OtherCenterActivity for that user. A tap on the row goes to the listener
 * given to setListener, if there is one. The adapter holds the caller's list itself rather than a
 * copy, so changes to that list need the matching notify call.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.OtherCenterActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.ReplyEntity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.CropCircleTransformation

class PingLunAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var context: Context
    var data = ArrayList<ReplyEntity>()

    constructor(context: Context, data: ArrayList<ReplyEntity>) {
        this.context = context
        // Stores the reference passed in, so getItemCount and every bind read the caller's current
        // list contents.
        this.data = data
    }

    /**
     * Stays null until setListener is called, and row taps are ignored while it is null.
     */
    private var listener: PingLunAdapter.OnRecyclerViewItemClickListener? = null

    fun setListener(listener: PingLunAdapter.OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's own layout params are resolved.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.inflater_reply, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only returns ItemHolder and the adapter has a
        // single view type.
        val itemHolder = holder as ItemHolder
        Glide.with(context).load(data.get(position).head).centerCrop().bitmapTransform(
                CropCircleTransformation(context)
        ).into(itemHolder.img_head)
        itemHolder.tv_name.setText(data.get(position).name)
        itemHolder.tv_age.setText(data.get(position).age)
        // An appoint_user_id that is null or exactly "0" shows the reply text alone; any other
        // value adds a prefix naming appoint_user_name.
        if (data.get(position).appoint_user_id == null || data.get(position).appoint_user_id.equals("0")) {
            itemHolder.tv_content.setText(data.get(position).reply_content)
        } else {
            itemHolder.tv_content.setText("回复 ${data.get(position).appoint_user_name} :${data.get(position).reply_content}")
            // Rebuilds the text just set as a spannable, so the prefix and the reply body can get
            // separate colors.
            val style = SpannableStringBuilder(itemHolder.tv_content.text.toString())
            // Worked example: with appoint_user_name "Ann" and reply_content "hi", the prefix "回复
            // Ann :" has 8 characters and the full text has 10. The first span covers 0 to 8 and
            // the second covers 8 to 10.
            style.setSpan(
                    ForegroundColorSpan(Color.parseColor("#999999")),
                    0,
                    ("回复 ${data.get(position).appoint_user_name} :").length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            style.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    ("回复 ${data.get(position).appoint_user_name} :").length,
                    itemHolder.tv_content.text.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemHolder.tv_content.setText(style)
        }

        // Each branch sets both labels' visibility and the name color, so a recycled holder never
        // keeps the previous row's state. A vip of 1 shows tv_vip, 2 shows tv_vip_year, and any
        // other value hides both.
        if (data.get(position).vip == 1) {
            itemHolder.tv_vip.visibility = View.VISIBLE
            itemHolder.tv_vip_year.visibility = View.GONE
            itemHolder.tv_name.setTextColor(Color.parseColor("#F95643"))
        } else if (data.get(position).vip == 2) {
            itemHolder.tv_vip.visibility = View.GONE
            itemHolder.tv_vip_year.visibility = View.VISIBLE
            itemHolder.tv_name.setTextColor(Color.parseColor("#F95643"))
        } else {
            itemHolder.tv_vip.visibility = View.GONE
            itemHolder.tv_vip_year.visibility = View.GONE
            itemHolder.tv_name.setTextColor(Color.parseColor("#1E1E1E"))
        }
        // Passes the row's user_id as the "id" extra and starts the activity from the adapter's
        // stored context.
        itemHolder.img_head.setOnClickListener {
            val intent = Intent(context, OtherCenterActivity::class.java)
            intent.putExtra("id", data.get(position).user_id)
            context.startActivity(intent)
        }
        // A sex of 1 selects label_man; any other value, including 0, selects label_girl.
        if (data.get(position).sex == 1) {
            itemHolder.tv_age.setBackgroundResource(R.mipmap.label_man)
        } else {
            itemHolder.tv_age.setBackgroundResource(R.mipmap.label_girl)
        }
        // Produces text of the form "<dis> · <create_time>".
        itemHolder.tv_distance.setText(data.get(position).dis + " · " + data.get(position).create_time)
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives taps. The position passed on is the one captured at bind time.
        itemHolder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(itemHolder.itemView, position)
            }
        }
    }

    /**
     * Looks up the seven row views once per inflated view, so rebinding does not search the
     * hierarchy again. The fields are lateinit because they are assigned in the constructor body.
     */
    private class ItemHolder : RecyclerView.ViewHolder {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_content: TextView
        lateinit var tv_age: TextView
        lateinit var tv_distance: TextView
        lateinit var tv_vip: TextView
        lateinit var tv_vip_year: TextView

        constructor(view: View) : super(view) {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            tv_content = view.findViewById(R.id.tv_content)
            tv_age = view.findViewById(R.id.tv_age)
            tv_distance = view.findViewById(R.id.tv_distance)
            tv_vip = view.findViewById(R.id.tv_vip)
            tv_vip_year = view.findViewById(R.id.tv_vip_year)
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Receives the tapped row view and the position it was bound at.
     */
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
