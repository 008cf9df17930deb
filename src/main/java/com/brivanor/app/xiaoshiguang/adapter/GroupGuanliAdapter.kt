/*
 * Renders a list of GroupGuanliEntity rows into the inflater_guanliyuan layout, each with a round
 * head image, a name and a delete icon. The show flag given at construction decides for every row
 * whether the delete icon is visible. Each entry's seletced field picks which of two delete icons
 * it gets. Row taps go to an optional OnRecyclerViewItemClickListener set through setListener,
 * which receives the row's view and position. Since data and show are public vars, callers can
 * swap them, and rows show the change only once the adapter is told to rebind.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupGuanliEntity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.CropCircleTransformation

class GroupGuanliAdapter(var context: Context, var data: ArrayList<GroupGuanliEntity>, var show: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until setListener is called; the click handler reads this field at tap time, so a
     * listener set after binding still receives taps.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(LayoutInflater.from(context).inflate(R.layout.inflater_guanliyuan, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var myHolder = holder as ItemHolder
        // Both branches set visibility explicitly because a recycled holder keeps whatever state
        // its previous row left behind.
        if (show) {
            myHolder.img_delete.visibility = View.VISIBLE
        } else {
            myHolder.img_delete.visibility = View.GONE
        }
        // selected entries get a different delete icon
        if (data[position].seletced) {
            myHolder.img_delete.setImageResource(R.mipmap.cells_editing_delete)
        } else {
            myHolder.img_delete.setImageResource(R.mipmap.cells_editing_delete2)
        }
        myHolder.tv_name.text = data[position].name
        // The circle crop is applied to the loaded bitmap, so heads render round whatever shape
        // the source image has.
        Glide.with(context)
                .load(data[position].head)
                .bitmapTransform(CropCircleTransformation(context))
                .into(myHolder.img_head)
        // only the last entry shows its trailing view
        if (position == itemCount - 1) {
            // With three rows, only position 2 equals itemCount - 1 and shows view_last, while
            // positions 0 and 1 hide it.
            holder.itemView.findViewById<View>(R.id.view_last).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view_last).visibility = View.GONE
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null) {
                    listener!!.onClick(holder.itemView, position)
                }
            }
        })
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_delete: ImageView = view.findViewById(R.id.img_delete)
        var img_head: ImageView = view.findViewById(R.id.img_head)
        var tv_name: TextView = view.findViewById(R.id.tv_name)
    }


}
