/*
 * Fills each row of the inflater_home_store layout from a DianpuEntity. The shop_name, classify,
 * dis, introduce and min_price values go straight into text views, sales is shown after a fixed
 * label, and the logo is loaded as a circle. Taps reach an optional
 * OnRecyclerViewItemClickListener registered through setListener, which receives the row's view
 * and bound position. The list is held by reference, so the row count and every binding read it
 * directly.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.DianpuEntity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * 首页店铺列表适配器
 */
class HomeAdapter(var context: Context, var data: ArrayList<DianpuEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setListener runs, and taps are ignored while it is null.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var myholder = holder as ItemHolder
        myholder.tv_name.text = data[position].shop_name
        myholder.tv_label.text = data[position].classify
        myholder.tv_distance.text = data[position].dis
        myholder.tv_jieshao.text = data[position].introduce
        myholder.tv_price.text = data[position].min_price
        // sales is appended to a fixed label, so a value of 12 shows as that label followed by 12.
        myholder.tv_yuyue.text = "预约次数:" + data[position].sales
        Glide.with(context)
                .load(data[position].logo)
                .bitmapTransform(CropCircleTransformation(context))
                .into(myholder.img_head)
        // A new click listener replaces the one left from the holder's previous row on every bind,
        // and it checks the listener field only when tapped.
        myholder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null) {
                    listener!!.onClick(myholder.itemView, position)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_home_store, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Views are looked up once per holder, so each bind only assigns values instead of searching
     * the layout again.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_head = view.findViewById<ImageView>(R.id.img_head)
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_label = view.findViewById<TextView>(R.id.tv_label)
        var tv_distance = view.findViewById<TextView>(R.id.tv_distance)
        var tv_jieshao = view.findViewById<TextView>(R.id.tv_jieshao)
        var tv_price = view.findViewById<TextView>(R.id.tv_price)
        var tv_yuyue = view.findViewById<TextView>(R.id.tv_yuyue)
    }
}
