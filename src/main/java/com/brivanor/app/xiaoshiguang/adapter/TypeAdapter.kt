/*
 * Shows a list of GroupTypeEntity items in a RecyclerView, one row per item, inflating each row
 * from inflater_group_type and filling its tv_name text with type_name. Row taps go to an optional
 * listener along with the row's position. The listener is read when a tap happens, so setListener
 * may be called before or after binding.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.GroupTypeEntity

class TypeAdapter constructor(var context: Context,
                              var data: ArrayList<GroupTypeEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setListener is called, and taps on rows are ignored while it is null.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_group_type, parent, false)
        val holder: RecyclerView.ViewHolder = ItemHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ItemHolder instances.
        var ViewHolder = holder as ItemHolder
        ViewHolder.tv_name.text = data[position].type_name
        // The position sent to the listener is the one captured when this row was last bound.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(holder.itemView, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private class ItemHolder constructor(v: View) : RecyclerView.ViewHolder(v) {

        var tv_name: TextView = v.findViewById(R.id.tv_name)

    }
}
