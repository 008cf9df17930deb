/*
 * Shows FriendEntity records as RecyclerView rows, each with a circle-cropped avatar and a name.
 * Glide loads the avatar from the entity's head value. Taps are passed, with the row view and its
 * position, to the listener registered through setListener, and are ignored while none is set.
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

class FriendAdapter(var contenxt:Context, var data:ArrayList<FriendEntity>, var show:Boolean):RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    interface OnRecyclerViewItemClickListener{
        fun onClick(view: View, position: Int)
    }

    /**
     * Stays null until setListener runs, and each row tap checks it first.
     */
    private var listener:OnRecyclerViewItemClickListener?=null

    fun setListener(listener:OnRecyclerViewItemClickListener){
        this.listener=listener
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These fields are nullable, but binding unwraps tv_name with !!, so inflater_friend must
         * contain a view with id tv_name or binding throws.
         */
        var img_head:ImageView?=null
        var tv_name:TextView?=null
        init {
            img_head=itemView.findViewById(R.id.img_head)
           tv_name=itemView.findViewById(R.id.tv_name)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemHolder
        // into targets the recycled ImageView, so Glide replaces any request still pending on it
        // from the row it showed earlier.
        Glide.with(contenxt).load(data.get(position).head).bitmapTransform(CropCircleTransformation(contenxt)).into(holder.img_head)
        holder.tv_name!!.setText(data.get(position).name)
        // The handler is set again on every bind, so it reports the position currently bound to
        // this holder.
        holder.itemView.setOnClickListener {
            if (listener!=null){
                listener!!.onClick(holder.itemView,position)
            }
        }
    }

    override fun getItemCount(): Int {
      return  data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the single layout inflater_friend, which is why onBindViewHolder can cast
        // straight to ItemHolder.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_friend, parent, false)
        return ItemHolder(view)
    }

}
