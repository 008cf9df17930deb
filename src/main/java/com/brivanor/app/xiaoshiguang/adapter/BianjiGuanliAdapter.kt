/*
 * Lists GroupGuanliEntity entries as rows with a name and a circle-cropped head image, built from
 * the same inflater_guanliyuan layout as AddGuanliAdapter. Row taps go through this class's own
 * OnRecyclerViewItemClickListener. Binding fills each ItemHolder from data by position and decides
 * whether view_last is visible.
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

class BianjiGuanliAdapter(var context: Context, var data: ArrayList<GroupGuanliEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Is null until setListener runs, and taps made before then are ignored.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cannot fail here, since onCreateViewHolder builds only ItemHolder instances.
        val holder = holder as ItemHolder
        holder.tv_name.text = data.get(position).name
        Glide.with(context)
                .load(data.get(position).head)
                .bitmapTransform(CropCircleTransformation(context))
                .into(holder.img_head)

        //最后一项显示底部视图
        if (position == itemCount - 1) {
            // itemCount is data.size, so in a list of 5 only position 4 shows view_last. An empty
            // list binds no rows at all.
            val view_last = holder.itemView.findViewById<View>(R.id.view_last)
            view_last.visibility = View.VISIBLE
        } else {
            // A recycled row that showed view_last must be reset here.
            holder.itemView.findViewById<View>(R.id.view_last).visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // The listener is read when the tap happens, so a listener set after binding still
            // gets taps. The position is the one fixed at bind time.
            listener?.onClick(holder.itemView,position)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.inflater_guanliyuan, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_delete: ImageView = view.findViewById<ImageView>(R.id.img_delete)
        var img_head: ImageView = view.findViewById<ImageView>(R.id.img_head)
        var tv_name: TextView = view.findViewById<TextView>(R.id.tv_name)
    }

}
