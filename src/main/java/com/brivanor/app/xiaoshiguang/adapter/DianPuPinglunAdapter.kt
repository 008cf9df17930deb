/*
 * Displays shop comments, one per row, showing a DianPuPinglunEntity's circle-cropped head image,
 * name, age, vip badge, level, comment text and time. onCreateViewHolder inflates
 * inflater_dianpu_pinglun into an ItemHolder, and onBindViewHolder fills its views by position.
 * Rows have no click handling. The row count follows data.size each time getItemCount is called.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.DianPuPinglunEntity

import java.util.ArrayList

import jp.wasabeef.glide.transformations.CropCircleTransformation

class DianPuPinglunAdapter(var context:Context,var data: ArrayList<DianPuPinglunEntity>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only ItemHolder.
        val holder = holder as ItemHolder

        //头像
        Glide.with(context)
                .load(data.get(position).head)
                .centerCrop()
                .bitmapTransform(CropCircleTransformation(context))
                .into(holder.img_head)
        //名称
        holder.tv_name.text = data.get(position).name
        //年龄
        holder.tv_age.text = data.get(position).age.toString()
        //vip
        if (data.get(position).vip == 1) {
            holder.tv_vip.visibility = View.VISIBLE
        } else if (data.get(position).vip == 2) {
            holder.tv_vip.visibility = View.VISIBLE
        } else {
            // Only vip values 1 and 2 show the badge, and 0, 3 or any other value hides it. Every
            // branch sets visibility, so a recycled row never keeps an earlier row's badge. The
            // badge text itself is not set here.
            holder.tv_vip.visibility = View.GONE
        }
        //等级
        holder.tv_level.text = data.get(position).level

        // The comment and time strings are shown as stored, with no formatting.
        holder.tv_content.text = data.get(position).comment
        holder.tv_time.text = data.get(position).create_time
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflation uses parent.context, while the Glide load above uses the context passed to the
        // constructor.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_dianpu_pinglun, parent, false)
        return ItemHolder(view)
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView = view.findViewById<ImageView>(R.id.img_head)
        var tv_name: TextView = view.findViewById<TextView>(R.id.tv_name)
        var tv_age: TextView = view.findViewById<TextView>(R.id.tv_age)
        var tv_vip: TextView = view.findViewById<TextView>(R.id.tv_vip)
        var tv_level: TextView = view.findViewById<TextView>(R.id.tv_level)
        var tv_content: TextView = view.findViewById<TextView>(R.id.tv_content)
        var tv_time: TextView = view.findViewById<TextView>(R.id.tv_time)
    }

}
