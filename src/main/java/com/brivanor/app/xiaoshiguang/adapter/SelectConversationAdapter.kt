/*
 * Shows ConversationEntity items as rows with a rounded-corner avatar and a name, inflated from
 * inflater_conversation. The adapter keeps the caller's list itself, so the item count and binding
 * follow that list's current contents. Row taps are forwarded, with their bound position, to a
 * listener set through setListener. Each holder creation and each bind also writes a line through
 * LogUtils.print.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.ConversationEntity
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import java.util.ArrayList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SelectConversationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var context: Context
    var data = ArrayList<ConversationEntity>()

    constructor(context: Context, data: ArrayList<ConversationEntity>) {
        this.context = context
        this.data = data
    }

    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the stored adapter context rather than parent.context, so the row's
        // resources and theme come from that context.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.inflater_conversation, parent, false)
        LogUtils.print("onCreate:")
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemHolder
        LogUtils.print("name:${data.get(position).name}   head:${data.get(position).head}")

        // Glide applies CenterCrop first and then RoundedCornersTransformation with radius 10 and
        // margin 0, so the corners are rounded on the already-cropped bitmap.
        Glide.with(context).load(data.get(position).head).bitmapTransform(
                CenterCrop(context),
                RoundedCornersTransformation(context,10,0))
                .into(itemHolder.img_head)
        itemHolder.tv_name.setText(data.get(position).name)
        // The listener is checked when the tap happens; if none is set, the tap does nothing.
        itemHolder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(itemHolder.itemView, position)
            }
        }
    }

    /**
     * Caches the avatar and name views once per inflated row for reuse across binds.
     */
    private class ItemHolder : RecyclerView.ViewHolder {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        constructor(view: View) : super(view) {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
