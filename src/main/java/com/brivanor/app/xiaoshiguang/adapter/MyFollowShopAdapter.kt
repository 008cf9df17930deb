/*
 * Binds a list of followed shops to rows of a RecyclerView, filling text fields and a
 * circle-cropped logo for each one. onCreateViewHolder inflates a row and caches its views in
 * ItemHolder, then onBindViewHolder copies one MyFollowShopEntity into those views. A click on a
 * row is passed to the listener set through setListener, together with that row's position.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.MyFollowShopEntity

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * 我的关注，店铺
 */
class MyFollowShopAdapter(var context: Context,var data:ArrayList<MyFollowShopEntity>) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setListener is called, and row clicks are ignored while it is null.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    fun setListener(listener: MyFollowShopAdapter.OnRecyclerViewItemClickListener) {
        this.listener = listener
    }
    /**
     * The cast holds only because onCreateViewHolder always returns an ItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemHolder).apply {
            tv_name.text=data[position].shop_name
            tv_label.text=data[position].classify
            tv_distance.text=data[position].dis
            tv_jieshao.text=data[position].introduce
            tv_price.text=data[position].min_price
            // Only the sales count comes from the entity; the label text around it is fixed.
            tv_yuyue.text="预约次数:${data[position].sales}"
            // Glide loads the logo into img_head and crops it to a circle.
            Glide.with(context)
                    .load(data[position].logo)
                    .bitmapTransform( CropCircleTransformation(context))
                    .into(img_head)
            // Each bind replaces the recycled row's previous click listener. The position reported
            // is the one passed to this bind, so an item at index 3 reports 3.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    listener?.onClick(holder.itemView, position)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return MyFollowShopAdapter.ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_home_store,parent,false))

    }
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head:ImageView
        lateinit var tv_name:TextView
        lateinit var tv_label:TextView
        lateinit var tv_distance:TextView
        lateinit var tv_jieshao:TextView
        lateinit var tv_price:TextView
        lateinit var tv_yuyue:TextView
        /**
         * The views are looked up once per holder here, so later binds do not search the view tree
         * again.
         */
        init {
            img_head=view.findViewById(R.id.img_head)
            tv_name   =view.findViewById(R.id.tv_name)
            tv_label   =view.findViewById(R.id.tv_label)
            tv_distance   =view.findViewById(R.id.tv_distance)
            tv_jieshao=view.findViewById(R.id.tv_jieshao)
            tv_price =view.findViewById(R.id.tv_price)
            tv_yuyue =view.findViewById(R.id.tv_yuyue)
        }
    }
}
