/*
 * Turns a list of DizhiEntity addresses into RecyclerView rows that show name, phone and location,
 * plus an icon chosen by each entry's select flag. A tap on a row goes to the optional listener
 * set through setListener. A tap on the edit icon goes straight to the owning SelectDizhiActivity
 * through editAddress, with that row's entity. Each bind reads the shared data list, so a caller
 * that changes select flags or the list must notify the adapter before the rows redraw.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.SelectDizhiActivity
import com.brivanor.app.xiaoshiguang.htttp.entity.DizhiEntity

import java.util.ArrayList

class DizhiAdapter(var context: Context, var data:ArrayList<DizhiEntity>, var activity: SelectDizhiActivity) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    interface OnRecyclerViewItemClickListener{
        fun onClick(view: View, position:Int)
    }

    /**
     * Stays null until setListener is called; row taps do nothing until then.
     */
    private var listener: OnRecyclerViewItemClickListener?=null

    fun setListener(listener: OnRecyclerViewItemClickListener){
        this.listener=listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds ItemHolder; there is a single
        // view type.
        val holder = holder as ItemHolder
        // Both branches set an image, so a recycled holder never keeps the icon of the row it
        // showed before.
        if (data.get(position).select){
            holder.img_select.setImageResource(R.mipmap.payment_sel_go)
        }else{
            holder.img_select.setImageResource(R.mipmap.payment_go)
        }
        holder.tv_name.setText(data.get(position).name)
        holder.tv_phone.setText(data.get(position).phone)
        holder.tv_address.setText(data.get(position).location)
        // Both click handlers are set again on every bind, so a recycled row calls back with the
        // position and entity it is showing now.
        holder.img_edit.setOnClickListener{
            activity.editAddress(data.get(position))
        }
        holder.itemView.setOnClickListener {
            if (listener!=null){
                listener!!.onClick(holder.itemView,position)
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_address, parent, false)
        return ItemHolder(view)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding needs no
     * repeated findViewById calls.
     */
    private class ItemHolder(view: View):RecyclerView.ViewHolder(view){
        lateinit var tv_name:TextView
        lateinit var tv_phone:TextView
        lateinit var tv_address:TextView
        lateinit var img_select:ImageView
        lateinit var img_edit:ImageView
        init {
            tv_name=view.findViewById(R.id.tv_name)
            tv_phone=view.findViewById(R.id.tv_phone)
            tv_address=view.findViewById(R.id.tv_address)
            img_select=view.findViewById(R.id.img_selected)
            img_edit=view.findViewById(R.id.img_edit)
        }
    }
}
