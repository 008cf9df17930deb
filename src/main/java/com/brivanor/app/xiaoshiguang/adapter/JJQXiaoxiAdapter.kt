/*
 * Shows a list of JJQXiaoxiEntity records in a RecyclerView, one row per record built from the
 * inflater_jjqxiaoxi layout. onCreateViewHolder inflates a row and ItemHolder looks up its views
 * once. onBindViewHolder then fills those views from the record at the given position and sets a
 * click handler. Clicks reach the caller only through the listener given to setListener, which is
 * read when the click happens, so it can be set at any time.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQXiaoxiEntity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * data is read directly on every bind and count, so changes to the list appear only after the
 * adapter is notified.
 */
class JJQXiaoxiAdapter(var context: Context,var data: ArrayList<JJQXiaoxiEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setListener is called; clicks before then are ignored.
     */
    private var listener: JJQXiaoxiAdapter.OnRecyclerViewItemClickListener? = null
    fun setListener(listener: JJQXiaoxiAdapter.OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as JJQXiaoxiAdapter.ItemHolder
        Glide.with(context).load(data.get(position).zx_user_head).centerCrop().into(holder.img_head!!)
        holder.tv_name!!.text = data.get(position).zx_user_name
        holder.tv_content!!.text = data.get(position).content
        holder.tv_time!!.text = data.get(position).create_time
        // article_info.type chooses the right-hand preview: 1 shows img_url as an image, 2 shows
        // video_thumb as an image, and any other value hides the image and shows
        // article_info.content as text. Every branch sets both views' visibility because rows are
        // recycled and would otherwise keep the previous record's state.
        if (data.get(position).article_info.type == 1) {
            // The image is center-cropped, then given rounded corners with radius 10 and margin 0.
            Glide.with(context).load(data.get(position).article_info.img_url).bitmapTransform(CenterCrop(context), RoundedCornersTransformation(context, 10, 0)).into(holder.img_right!!)
            val img_right = holder.itemView.findViewById(R.id.img_right) as ImageView
            img_right.setVisibility(View.VISIBLE)
            val tv_right_content = holder.itemView.findViewById(R.id.tv_right_content) as TextView
            tv_right_content.setVisibility(View.GONE)
        } else if (data.get(position).article_info.type == 2) {
            Glide.with(context).load(data.get(position).article_info.video_thumb).bitmapTransform(CenterCrop(context), RoundedCornersTransformation(context, 10, 0)).into(holder.img_right!!)
            val img_right = holder.itemView.findViewById(R.id.img_right) as ImageView
            img_right.setVisibility(View.VISIBLE)
            val tv_right_content = holder.itemView.findViewById(R.id.tv_right_content) as TextView
            tv_right_content.setVisibility(View.GONE)
        } else {
            Glide.with(context).load(data.get(position).article_info.video_thumb).bitmapTransform(CenterCrop(context), RoundedCornersTransformation(context, 10, 0)).into(holder.img_right!!)
            val img_right = holder.itemView.findViewById(R.id.img_right) as ImageView
            img_right.setVisibility(View.GONE)
            val tv_right_content = holder.itemView.findViewById(R.id.tv_right_content) as TextView
            tv_right_content.setVisibility(View.VISIBLE)
            holder.tv_right_content!!.text = data.get(position).article_info.content
        }
        // The handler is replaced on each bind and reports the position captured at bind time.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(holder.itemView, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * viewType is ignored, so every row uses the same layout. With attachToRoot false,
     * RecyclerView attaches the view itself, while layout params still come from parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_jjqxiaoxi, parent, false)
        return JJQXiaoxiAdapter.ItemHolder(view)
    }

    /**
     * Caches the row's view lookups so that binding does not search the view tree again.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_content: TextView
        lateinit  var tv_time: TextView
        lateinit var tv_right_content: TextView
        lateinit var img_right: ImageView
         init {
            this.img_head = view.findViewById(R.id.img_head)
            this.tv_name = view.findViewById(R.id.tv_name)
             this.tv_content = view.findViewById(R.id.tv_content)
             this.tv_time = view.findViewById(R.id.tv_time)
             this.tv_right_content = view.findViewById(R.id.tv_right_content)
             this.img_right = view.findViewById(R.id.img_right)
    }
}
     /**
      * position is the adapter index of the clicked row.
      */
     interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
