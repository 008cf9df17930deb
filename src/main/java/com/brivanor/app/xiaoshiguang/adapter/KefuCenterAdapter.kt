/*
 * Lists KefuCenterEntity items in a RecyclerView, with one inflated row per item that shows the
 * item's title in tv_name. Views are built in onCreateViewHolder and filled in onBindViewHolder,
 * and the row count follows the size of data. Clicking a row passes that row's view and position
 * to the listener set through setListener.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.KefuCenterEntity

class KefuCenterAdapter(var context: Context, var data: ArrayList<KefuCenterEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Stays null until setListener is called, so clicks before then are ignored.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.inflater_kefucenter, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder1: ItemHolder
        holder1 = holder as ItemHolder
        holder1.tv_name.text = data[position].title

        // The handler is set again on every bind, so a recycled row reports the position from its
        // latest bind.
        holder1.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(holder1.itemView, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var tv_name: TextView

        init {

            // The view is found once per holder, so later binds reuse it without searching again.
            tv_name = view.findViewById(R.id.tv_name) as TextView

        }
    }
}
