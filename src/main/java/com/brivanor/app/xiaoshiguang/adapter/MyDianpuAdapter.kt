/*
 * Lists shop entries from a list of MyDianpuEntity in a RecyclerView, inflating each row from
 * inflater_mydianpu. Binding loads img_url into the row image through Glide with center cropping.
 * It then copies name, price and money into three text views. Row taps are forwarded, with the row
 * view and its position, to an optional OnRecyclerViewItemClickListener given through setListener.
 * getItemCount reads data.size directly, so the displayed count follows whatever list is currently
 * assigned to data.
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
import com.brivanor.app.xiaoshiguang.htttp.entity.MyDianpuEntity

class MyDianpuAdapter(var context: Context, var data: ArrayList<MyDianpuEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: MyDianpuAdapter.OnRecyclerViewItemClickListener? = null

    fun setListener(listener: MyDianpuAdapter.OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the parent's context, while image loading uses the context passed to the
        // constructor.
        val mMyholder = MyDianpuAdapter.ItemHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.inflater_mydianpu, parent, false))
        return mMyholder;
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as MyDianpuAdapter.ItemHolder
        // Loading into the same ImageView replaces any earlier Glide request for it, so a recycled
        // row ends up showing its own image.
        Glide.with(context).load(data.get(position).img_url).centerCrop().
                into(itemHolder.img_head)
        itemHolder.tv_name.text = data.get(position).name
        // The field tv_zongjia is bound to the view with id tv_price, and both values are shown as
        // given, with no formatting.
        itemHolder.tv_zongjia.text = data.get(position).price
        itemHolder.tv_yifu.text = data.get(position).money
        // The click handler is reattached on every bind, so a recycled row reports its current
        // position rather than the old one.
        itemHolder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(itemHolder.itemView, position)
            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Because the class is private, only this adapter can create or cast to this holder.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_zongjia: TextView
        lateinit var tv_yifu: TextView
        lateinit var tv_status: TextView
        lateinit var tv_left: TextView
        lateinit var tv_right: TextView

        init {
            img_head = view.findViewById<ImageView>(R.id.img_head)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_zongjia = view.findViewById<TextView>(R.id.tv_price)
            tv_yifu = view.findViewById<TextView>(R.id.tv_yifu)
            tv_status = view.findViewById<TextView>(R.id.tv_status)
            tv_left = view.findViewById<TextView>(R.id.tv_left)
            tv_right = view.findViewById<TextView>(R.id.tv_right)
        }
    }

}
