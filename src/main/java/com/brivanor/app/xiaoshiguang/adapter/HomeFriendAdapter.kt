/*
 * Shows a list of friend entries as rows, each inflated from one layout whose views are looked up
 * once and kept in a private holder. For each row the binding loads the head image as a circle,
 * sets badge visibility and name colour from the vip value, and picks the age label's background
 * from the sex value. The list is held by reference, so item count and bound rows follow whatever
 * that list holds when the view asks. Row taps go to an optional listener with the bound position.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFriendEntity

import jp.wasabeef.glide.transformations.CropCircleTransformation

class HomeFriendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var data: ArrayList<HomeFriendEntity>
    var context: Context


    constructor(context: Context, data: ArrayList<HomeFriendEntity>) {
        this.context = context
        this.data = data
    }

    /**
     * Stays null until setListener is called; taps on rows are ignored while it is null.
     */
    private var listener: OnRecyclerViewItemClickListener? = null
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.inflater_main_fujin, parent, false)
        return ItemHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // The cast holds because onCreateViewHolder returns an ItemHolder for every viewType.
        val itemHolder = holder as ItemHolder
        Glide.with(context).load(data.get(position).head)
            .bitmapTransform(CropCircleTransformation(context))//圆形
            .into(itemHolder.img_head)

        // A vip of 1 shows tv_vip and a vip of 2 shows tv_vip_year, both with the highlighted name
        // colour; any other value hides both. Every branch sets both visibilities and the colour
        // because recycled holders keep the last row's state.
        if (data.get(position).vip == 1) {
            itemHolder.tv_vip.visibility = View.VISIBLE
            itemHolder.tv_vip_year.visibility = View.GONE
            itemHolder.tv_name.setTextColor(Color.parseColor("#F95643"))

        } else if (data.get(position).vip == 2) {
            itemHolder.tv_vip.visibility = View.GONE
            itemHolder.tv_vip_year.visibility = View.VISIBLE
            itemHolder.tv_name.setTextColor(Color.parseColor("#F95643"))
        } else {
            itemHolder.tv_name.setTextColor(Color.parseColor("#1e1e1e"))
            itemHolder.tv_vip.visibility = View.GONE
            itemHolder.tv_vip_year.visibility = View.GONE
        }
        itemHolder.tv_name.text = data.get(position).name
        // Only a sex of 1 gets the man label; every other value, 0 included, gets the girl label.
        if (data.get(position).sex == 1) {
            itemHolder.tv_age.setBackgroundResource(R.mipmap.label_man)
        } else {
            itemHolder.tv_age.setBackgroundResource(R.mipmap.label_girl)
        }
        itemHolder.tv_age.text = data.get(position).age

        itemHolder.itemView.setOnClickListener {
            // The listener is read when the tap happens, so one set after binding still receives
            // clicks.
            if (listener != null) {
                listener!!.onClick(itemHolder.itemView, position)
            }
        }

    }


    private class ItemHolder : RecyclerView.ViewHolder {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_age: TextView
        lateinit var tv_vip: TextView
        lateinit var tv_vip_year: TextView
        constructor(view: View) : super(view) {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            tv_age = view.findViewById(R.id.tv_age)
            tv_vip = view.findViewById(R.id.tv_vip)
            tv_vip_year = view.findViewById(R.id.tv_vip_year)

        }
    }
}
