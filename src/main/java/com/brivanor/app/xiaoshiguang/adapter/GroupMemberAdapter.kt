/*
 * Binds GroupMemberEntity rows to the inflater_group_member layout, showing each member's name and
 * a head image loaded by Glide without any transformation. The entity's type chooses the label: 1
 * gives a yellow rounded background, 2 a green one, and any other value hides it. No click
 * handling is attached, so rows are display-only.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupMemberEntity

import java.util.ArrayList

class GroupMemberAdapter(var context: Context, var data: ArrayList<GroupMemberEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var myHolder = holder as ItemHolder
        myHolder.tv_name.text = data[position].name
        Glide.with(context)
                .load(data[position].head)
                .into(myHolder.img_head)
        // Each visible branch sets VISIBLE again so that a recycled holder hidden for an earlier
        // row shows its label; a type of 3 or 0 falls to the last branch and hides it.
        if (data[position].type == 1) {
            myHolder.tv_label.visibility = View.VISIBLE
            myHolder.tv_label.setBackgroundResource(R.drawable.yellow_round)
        } else if (data[position].type == 2) {
            myHolder.tv_label.visibility = View.VISIBLE
            myHolder.tv_label.setBackgroundResource(R.drawable.green_round)
        } else {
            myHolder.tv_label.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_group_member, parent, false))
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView = view.findViewById(R.id.img_head)
        var tv_label: TextView = view.findViewById(R.id.tv_label)
        var tv_name: TextView = view.findViewById(R.id.tv_name)

    }
}
