/*
 * Shows a list of groups in a RecyclerView, one row per MyGroupEntity with a circle-cropped logo
 * and the group name. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder. A
 * click on a row is passed to the listener set through setListener, together with its position.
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
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.MyGroupEntity

import jp.wasabeef.glide.transformations.CropCircleTransformation

class MyGroupAdapter(var context:Context, var data:ArrayList<MyGroupEntity>)  :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnRecyclerViewItemClickListener? = null

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
    fun setListener(listener: MyGroupAdapter.OnRecyclerViewItemClickListener) {
        this.listener = listener
    }
    override fun getItemCount(): Int =data.size
    /**
     * The cast depends on onCreateViewHolder returning an ItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ItemHolder).apply {
            Glide.with(context)
                    .load( data[position].logo)
                    .bitmapTransform( CropCircleTransformation(context))
                    .into(img_head)
            // The !! throws if the inflated layout has no tv_name view.
            tv_name!!.text=data[position].group_name
            // The position is the one captured at bind time, and clicks do nothing until a
            // listener is set.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    listener?.onClick(holder.itemView, position)
                }
            })
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_friend, parent, false))
    }

    private class ItemHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * findViewById returns null when the id is missing from the layout, so these fields are
         * nullable.
         */
        var img_head: ImageView? = itemView.findViewById(R.id.img_head)
        var tv_name: TextView? = itemView.findViewById(R.id.tv_name)
    }
}
