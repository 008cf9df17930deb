/*
 * Binds a list of nearby-user entries to rows of a RecyclerView: onCreateViewHolder inflates one
 * row layout and wraps it in ItemHolder, and onBindViewHolder fills that holder's views from the
 * entry at the given position. Each row shows a circular avatar loaded through Glide, the
 * distance, a sex-dependent age badge, a level badge whose background depends on the level range,
 * VIP markers and a signature. Row taps go to the listener set through setListener; while none is
 * set, taps do nothing.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFriendEntity
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * The adapter reads data directly on every call, so a caller that changes the list must also
 * notify the adapter for the rows to match.
 */
class HomeFujinRenAdapter(var context: Context, var data: ArrayList<HomeFriendEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Null until setListener is called; the click handler reads this field at tap time, so a
     * listener set after binding still receives taps.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    @Suppress("UNCHECKED_CAST")
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Child views are looked up once per inflated row and reused on every rebind of that row.
         */
        var img_head: ImageView = view.findViewById(R.id.img_head) as ImageView
        var tv_name: TextView = view.findViewById(R.id.tv_name) as TextView
        var tv_distance: TextView = view.findViewById(R.id.tv_distance) as TextView
        var tv_age: TextView = view.findViewById(R.id.tv_age) as TextView
        var tv_level: TextView = view.findViewById(R.id.tv_level) as TextView
        var tv_vip: TextView = view.findViewById(R.id.tv_vip) as TextView
        var tv_vip_yead: ImageView = view.findViewById(R.id.tv_vip_year) as ImageView
        var tv_sign: TextView = view.findViewById(R.id.tv_sign) as TextView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder instances.
        val holder1 = holder as ItemHolder
        Glide.with(context)
                .load(data[position].head)
                .bitmapTransform(CropCircleTransformation(context))
                .into(holder1.img_head)
        holder1.tv_distance.setText(data[position].dis)
        // Any sex value other than 1, including 0, gets the girl label.
        if (data[position].sex == 1) {
            holder1.tv_age.setBackgroundResource(R.mipmap.label_man)
        } else {
            holder1.tv_age.setBackgroundResource(R.mipmap.label_girl)
        }
        holder1.tv_name.text = data[position].name
        holder1.tv_age.text = data[position].age
        holder1.tv_level.text = "Lv." + data[position].level
        // Groups levels in fives. Levels 1 to 5 give 0, and level 12 gives (12-1)/5 = 2, which
        // selects bg_level3. Level 36 and above reach else and get bg_level8. Integer division
        // truncates toward zero, so level 0 also gives 0.
        when ((data[position].level-1)/5) {
            0 -> {
                LogUtils.print("level:0")
                holder1.tv_level.setBackgroundResource(R.drawable.bg_level1)
            }
            1 -> {
                LogUtils.print("level:1")
                holder1.tv_level.setBackgroundResource(R.drawable.bg_level2)
            }
            2 -> {
                LogUtils.print("level:2")
                holder1.tv_level.setBackgroundResource(R.drawable.bg_level3)
            }
            3 -> {
                LogUtils.print("level:3")
                holder1.tv_level.setBackgroundResource(R.drawable.bg_level4)
            }
            4 -> holder1.tv_level.setBackgroundResource(R.drawable.bg_level5)
            5 -> holder1.tv_level.setBackgroundResource(R.drawable.bg_level6)
            6 -> holder1.tv_level.setBackgroundResource(R.drawable.bg_level7)
            else -> holder1.tv_level.setBackgroundResource(R.drawable.bg_level8)
        }
        // Every branch sets both VIP views and the name color, because a recycled row may still
        // show the previous entry's state.
        if (data[position].vip == 1) {
            holder1.tv_vip.visibility = View.VISIBLE
            holder1.tv_vip_yead.visibility = View.GONE
            holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
        } else if (data[position].vip == 2) {
            holder1.tv_vip_yead.visibility = View.VISIBLE
            holder1.tv_vip.visibility = View.GONE
            holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
        } else {
            holder1.tv_vip_yead.visibility = View.GONE
            holder1.tv_vip.visibility = View.GONE
            holder1.tv_name.setTextColor(Color.parseColor("#1e1e1e"))
        }
        holder1.tv_sign.text = data[position].signature
        // The position reported on a tap is the one passed in at bind time, not one read again at
        // click time.
        holder1.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(holder1.itemView, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_fujinren, parent, false)
        return ItemHolder(view)
    }


    /**
     * Implemented by callers to receive the tapped row view and its bound position.
     */
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
