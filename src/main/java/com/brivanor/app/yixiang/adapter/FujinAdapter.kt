/*
 * Shows a list of PoiItem search results in a RecyclerView, one row per item. The first line of
 * each row is the item's title, and the second joins the province, city, area name and snippet
 * with no separators. onCreateViewHolder inflates each row as an ItemHolder, and onBindViewHolder
 * fills it from data and passes row taps to the listener given to setListener.
 */
package com.brivanor.app.yixiang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.brivanor.app.xiaoshiguang.R

class FujinAdapter(var context: Context, var data:ArrayList<PoiItem>) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ItemHolder (itemView: View):RecyclerView.ViewHolder(itemView){
        internal var tv1: TextView
        internal var tv2: TextView
        init {
            this.tv1 = itemView.findViewById(R.id.tv_fujin_title)
            this.tv2 = itemView.findViewById(R.id.tv_fujin_description)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on every holder coming from onCreateViewHolder, which only builds
        // ItemHolder instances.
        val holder=holder as ItemHolder
        holder.tv1.text=data.get(position).title
        holder.tv2.text=data.get(position).provinceName+data.get(position).cityName+data.get(position).adName+data.get(position).snippet
        // The handler keeps the position from bind time, and taps do nothing until setListener has
        // been called.
        holder.itemView.setOnClickListener {
            listener?.onClick(holder.itemView,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder=ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_fujin,parent,false))
        return holder;
    }

    private var listener: OnRecyclerViewItemClickListener? = null

    // 定义接口
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }
}
