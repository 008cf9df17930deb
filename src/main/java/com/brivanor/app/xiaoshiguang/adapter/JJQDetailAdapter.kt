/*
 * Binds a list of comment entities into RecyclerView rows, each showing an avatar, name, content
 * and time. onCreateViewHolder inflates the comment row layout and wraps it in ItemHolder.
 * onBindViewHolder then reads data[position] and fills that holder. When a comment targets another
 * user, the content gets a reply prefix, and the target name is coloured and made tappable through
 * NoLineClickSpan. A tap on a row goes to the listener set through setListener, if one has been
 * set.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQCommentEntity
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import java.util.ArrayList

class JJQDetailAdapter(var context: Context, var data: ArrayList<JJQCommentEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setListener is called, and taps on rows are ignored while it stays null.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    fun setListener(listener: JJQDetailAdapter.OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /**
     * Looks up the five row views once per inflated row, so rebinding a recycled row reuses them
     * without searching the view tree again.
     */
    private class ItemHolder : RecyclerView.ViewHolder {
        lateinit var img_comment: ImageView
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_content: TextView
        lateinit var tv_time: TextView

        constructor(view: View) : super(view) {
            this.img_comment = view.findViewById(R.id.img_comment) as ImageView
            this.img_head = view.findViewById(R.id.img_head) as ImageView
            this.tv_name = view.findViewById(R.id.tv_name) as TextView
            this.tv_content = view.findViewById(R.id.tv_content) as TextView
            this.tv_time = view.findViewById(R.id.tv_time) as TextView
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder: ItemHolder = holder as ItemHolder

        // Only the first row shows the comment icon. Both branches set visibility because holders
        // are recycled. INVISIBLE rather than GONE keeps the icon's space, so content lines up
        // across rows.
        if (position == 0) {
            holder.img_comment.visibility = View.VISIBLE
        } else {
            holder.img_comment.visibility = View.INVISIBLE
        }

        Glide.with(context)
                .load(data[position].head)
                .centerCrop()
                .into(holder.img_head)

        holder.tv_name.text = data[position].name
        // A reply target counts as present only when appoint_user_id is neither "0" nor empty. Any
        // other comment shows its plain content.
        if (data[position].appoint_user_id != "0" && data[position].appoint_user_id != "") {
            holder.tv_content.text = " 回复 " + data[position].appoint_user_name + ":" + data[position].content
            val sequence = holder.tv_content.text.toString()
            // Wrapping the text lets a span style part of it. For the name "Tom", the span covers
            // indexes 4 to 7, which is exactly the name, and the following colon stays unstyled.
            var spStr = SpannableString(sequence)
            // The replied-to name starts right after the 4-character " 回复 " prefix
            spStr.setSpan(NoLineClickSpan("#576b95", data[position].appoint_user_name, context), 4, 4 + data[position].appoint_user_name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // Without LinkMovementMethod the TextView does not pass touches to a ClickableSpan, so
            // the coloured name would not react to taps.
            holder.tv_content.movementMethod = LinkMovementMethod.getInstance()
            holder.tv_content.setText(spStr)

        } else {
            holder.tv_content.text = data[position].content
        }

        holder.tv_time.text = data[position].create_time

        // The position is captured when the row is bound and is passed to the listener along with
        // the row view.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(holder.itemView, position)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var mInflater = LayoutInflater.from(parent.context)
        val view = mInflater.inflate(R.layout.inflater_jjqdetail_comment, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Draws the span text in the given hex colour. Because updateDrawState does not call super,
     * the default link underline is not applied. A tap shows a short toast with the string passed
     * as user_id, which the comment adapter fills with the replied-to name.
     */
    private class NoLineClickSpan constructor(var color: String, var user_id: String, var context: Context) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor(color)
        }

        override fun onClick(widget: View?) {
            Toast.makeText(context, user_id, Toast.LENGTH_SHORT).show()
            LogUtils.print("123")
        }
    }
}
