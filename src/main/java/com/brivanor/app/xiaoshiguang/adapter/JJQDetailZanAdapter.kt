/*
 * Shows like avatars in rows of seven images each, so row r shows entries 7r to 7r+6 of data.
 * getItemCount derives the number of rows from data.size. onBindViewHolder fills each row's seven
 * ImageViews through the holder's imgs list and hides the unused slots. The first row also shows
 * the like icon, and padding gives the first row extra top space and the last row extra bottom
 * space.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.JJQZanEntity
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import java.util.ArrayList

class JJQDetailZanAdapter(var context: Context, var data: ArrayList<JJQZanEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private class ItemHolder : RecyclerView.ViewHolder {
        lateinit var img1: ImageView
        lateinit var img2: ImageView
        lateinit var img3: ImageView
        lateinit var img4: ImageView
        lateinit var img5: ImageView
        lateinit var img6: ImageView
        lateinit var img7: ImageView

        /**
         * Holds the seven views in index order, so slot i of row r maps to data[r * 7 + i].
         */
        var imgs: ArrayList<ImageView> = ArrayList()

        constructor(view: View) : super(view) {
            this.img1 = view.findViewById(R.id.img_1) as ImageView
            this.img2 = view.findViewById(R.id.img_2) as ImageView
            this.img3 = view.findViewById(R.id.img_3) as ImageView
            this.img4 = view.findViewById(R.id.img_4) as ImageView
            this.img5 = view.findViewById(R.id.img_5) as ImageView
            this.img6 = view.findViewById(R.id.img_6) as ImageView
            this.img7 = view.findViewById(R.id.img_7) as ImageView

            imgs.add(img1)
            imgs.add(img2)
            imgs.add(img3)
            imgs.add(img4)
            imgs.add(img5)
            imgs.add(img6)
            imgs.add(img7)

        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var h: ItemHolder = holder as ItemHolder

        // Each row shows up to seven avatars
        for (i in 0..6) {
            // Reset happens before the bounds check because holders are recycled. Otherwise a slot
            // left visible from an earlier row would keep showing a stale avatar.
            h.imgs[i].visibility = View.INVISIBLE
            // With 15 entries, row 2 fills only slot 0 (index 14), and slots 1 to 6 stay hidden.
            if (position * 7 + i < data.size) {
                h.imgs[i].visibility = View.VISIBLE
                Glide.with(context)
                        .load(data[position * 7 + i].head)
                        .into(h.imgs[i])
            }
        }
        LogUtils.print("size:" + data.size)
        LogUtils.print(data[position].name + "  " + data[position].head + "  " + data[position].user_id)

        // With a single row, position 0 is also the last row, but this branch is taken first,
        // giving 20 top and 5 bottom padding.
        if (position == 0) {
            holder.itemView.findViewById<View>(R.id.img_zan).visibility = View.VISIBLE
            holder.itemView.setPadding(0, 20, 0, 5)
        } else if (position == itemCount - 1) {
            holder.itemView.findViewById<View>(R.id.img_zan).visibility = View.INVISIBLE
            holder.itemView.setPadding(0, 5, 0, 20)
        } else {
            holder.itemView.findViewById<View>(R.id.img_zan).visibility = View.INVISIBLE
            holder.itemView.setPadding(0, 5, 0, 5)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var mInflater = LayoutInflater.from(parent.context)
        val view = mInflater.inflate(R.layout.inflater_jjqdetail_zan, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        // The explicit zero is needed because the formula below would give (0 - 1) / 7 + 1 = 1
        // under Kotlin's integer division, which rounds toward zero.
        if (data.size == 0)
            return 0
        // Rounds size / 7 up: 7 entries give 1 row, 8 give 2 and 15 give 3.
        return (data.size - 1) / 7 + 1//有多少个切割板
    }
}
