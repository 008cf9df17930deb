/*
 * Shows a list of friends as rows, each with a circle-cropped avatar, a name and a check icon that
 * reflects the entity's selected flag. Taps are not handled here: each row forwards its view and
 * position to an optional listener set through setListener. The icon only mirrors the data, so a
 * caller that toggles selection must update the entity and rebind the row.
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

class SelectFriendsAdapter(var contenxt: Context, var data: ArrayList<FriendEntity>, var show: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; until setListener is called, row taps do nothing.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder=holder as ItemHolder
        Glide.with(contenxt).load(data[position].head).bitmapTransform(CropCircleTransformation(contenxt)).into(holder.img_head)
        holder.tv_name!!.text = data[position].name

        // The check icon is made visible on every bind, whatever the selected state.
        holder.img_select!!.visibility =View.VISIBLE
        // Both branches set an image, so a recycled holder never keeps the previous row's check
        // state.
        if (data[position].selected)
            holder.img_select!!.setImageResource(R.mipmap.gou_editing_sel)
        else
        {
            holder.img_select!!.setImageResource(R.mipmap.gou_editing)
        }

        // A new listener replaces the old one on each bind. It reports the position given to this
        // bind call.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (listener!=null)
                    listener!!.onClick(holder.itemView,position)
            }
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_selected, parent, false)
        return ItemHolder(view)
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Looks up the row's three views once when the row is inflated. The fields are nullable, so
     * bind code dereferences them with !!.
     */
    class ItemHolder : RecyclerView.ViewHolder {
        var img_head: ImageView? = null
        var tv_name: TextView? = null
        var img_select: ImageView? = null

        constructor(itemView: View) : super(itemView) {
            img_head = itemView.findViewById(R.id.img_head)
            tv_name = itemView.findViewById(R.id.tv_name)
            img_select = itemView.findViewById(R.id.img_selected)
        }
    }

}
