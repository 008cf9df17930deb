/*
 * Lists FriendEntity items as rows with a circular avatar and a name, inflated from
 * inflater_selected. Binding always hides the img_selected marker. A tap on a row is passed, with
 * its bound position, to the listener from setListener when one is set. The constructor stores a
 * show flag alongside the caller's list and the context.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.FriendEntity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.CropCircleTransformation

class SelectFriendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var data = ArrayList<FriendEntity>()
    var contenxt: Context
    var show=false

    constructor(contenxt: Context, data: ArrayList<FriendEntity>,show:Boolean) {
        this.contenxt = contenxt
        this.data = data
        this.show=show
    }

    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.inflater_selected, parent, false)
        return ItemHolder(view)
    }

    /**
     * The fields are nullable, are filled once per inflated view from the row's ids, and are
     * dereferenced with !! during binding.
     */
    class ItemHolder : RecyclerView.ViewHolder {
        var img_head: ImageView? = null
        var tv_name: TextView? = null
        var img_select:ImageView?=null

        constructor(itemView: View) : super(itemView) {
            img_head = itemView.findViewById(R.id.img_head)
            tv_name = itemView.findViewById(R.id.tv_name)
            img_select=itemView.findViewById(R.id.img_selected)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemHolder
        // Loads the avatar through the stored contenxt and crops it to a circle with
        // CropCircleTransformation.
        Glide.with(contenxt).load(data.get(position).head).bitmapTransform(
                CropCircleTransformation(contenxt)
        ).into(itemHolder.img_head)
        itemHolder.tv_name!!.setText(data.get(position).name)
        // This is set on every bind, so a recycled row never shows the selection marker, whatever
        // the item.
        itemHolder.img_select!!.visibility=View.GONE
        // The listener is read at tap time, so a listener set after binding still works; a tap
        // with no listener set does nothing.
        itemHolder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(itemHolder.itemView, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Receives the tapped row view and the position captured when that row was bound.
     */
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
