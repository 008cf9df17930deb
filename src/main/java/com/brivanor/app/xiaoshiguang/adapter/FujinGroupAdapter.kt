/*
 * Lists FujinGroupEntity records as RecyclerView rows. Each row has a circle-cropped logo loaded
 * by Glide and the entity's group_name, group_num, introduce and dis values in their own text
 * views. Taps go to the optional listener from setListener, with the row view and its position.
 * The list passed to the constructor is read on every bind, so changes to it appear only after the
 * adapter is notified.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.FujinGroupEntity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.CropCircleTransformation

class FujinGroupAdapter(var context:Context, var data:ArrayList<FujinGroupEntity>):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    interface OnRecyclerViewItemClickListener{
        fun onClick(view: View,position: Int)
    }

    /**
     * Stays null until setListener is called.
     */
    private var listener:OnRecyclerViewItemClickListener?=null

    fun setListener(listener:OnRecyclerViewItemClickListener){
        this.listener=listener
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder.
        val holder = holder as ItemHolder
        // Loading into the holder's ImageView replaces any earlier Glide request on that recycled
        // view before the logo is cropped to a circle.
        Glide.with(context).load(data.get(position).logo).bitmapTransform(CropCircleTransformation(context)).into(holder.img_head)
        holder.tv_name.setText(data.get(position).group_name)
        // group_num, introduce and dis are passed to setText as they are stored in the entity,
        // with no formatting here.
        holder.tv_renshu.setText(data.get(position).group_num)
        holder.tv_shuoming.setText(data.get(position).introduce)
        holder.tv_distance.setText(data.get(position).dis)
        holder.itemView.setOnClickListener {
            // The safe call makes a tap a no-op while no listener is set, with the same effect as
            // the explicit null checks in the other adapters.
            listener?.onClick(holder.itemView,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_group, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The lateinit fields are all assigned in init, so they are set before any bind reads them.
     */
    private class ItemHolder(view:View):RecyclerView.ViewHolder(view){
        lateinit var img_head:ImageView
        lateinit var tv_name:TextView
        lateinit var tv_renshu:TextView
        lateinit var tv_shuoming:TextView
        lateinit var tv_distance:TextView
        init {
            img_head=view.findViewById(R.id.img_head)
            tv_name=view.findViewById(R.id.tv_name)
            tv_renshu=view.findViewById(R.id.tv_renshu)
            tv_shuoming=view.findViewById(R.id.tv_shuoming)
            tv_distance=view.findViewById(R.id.tv_distance)
        }
    }

}
