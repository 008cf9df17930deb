/*
 * Turns a list of ShopBlogEntity posts into RecyclerView rows using three layouts: a text row with
 * at most one picture, a picture grid, and a video player. getItemViewType picks the layout from
 * the post's type and the size of its img_list, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder fills it from data at that position. Row taps go to the optional
 * OnRecyclerViewItemClickListener set through setListener. Delete and zan taps go to separate
 * listener classes, each built with this adapter and the bound position. The adapter reads data
 * only while binding, so a change to the list appears only after the RecyclerView rebinds those
 * rows.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.RequestQueue
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.ShopBlogEntity
import com.brivanor.app.xiaoshiguang.view.MyJZVideo
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlin.jvm.internal.Ref

/**
 * imageWidth is the side length of each square cell in the picture grid. videoWidth is the size of
 * the player's longer side. mine decides whether each row shows its delete button.
 */
class ShopDongtaiAdapter(var context: Context, var data: ArrayList<ShopBlogEntity>, var imageWidth: Int, var videoWidth: Int,
                         var mQueue: RequestQueue, var mine: Boolean, var liv: NiuRecycleView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setListener is called; while it is null, row taps do nothing.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /**
     * viewType comes from getItemViewType: 0 is the text row with at most one picture, 1 is the
     * grid, and 2 is the video row. Any other value throws instead of returning a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                holder = ItemHolder1(LayoutInflater.from(parent.context).inflate(R.layout.inflater_shopdongtai_1, parent, false))
            }
            1 -> {
                // The grid holder gets imageWidth when it is created, so its nine cells are sized
                // once and not on every bind.
                holder = ItemHolder2(LayoutInflater.from(parent.context).inflate(R.layout.inflater_shopdongtai_2, parent, false), imageWidth)
            }
            2 -> {
                holder = ItemHolderVideo(LayoutInflater.from(parent.context).inflate(R.layout.inflater_shopdongtai_3, parent, false))
            }
            else -> {
                throw NullPointerException()
            }
        }
        return holder
    }

    /**
     * Holders are recycled, so each branch sets every view it uses, including visibility and the
     * zan state. Otherwise a row would keep what an earlier post left there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                (holder as ItemHolder1)
                Glide.with(context).load(data[position].head).centerCrop()
                        .bitmapTransform(CropCircleTransformation(context)).into(holder.img_head)
                holder.tv_name.text = data[position].name
                // Delete is shown only when mine is true. The click listener gets the position as
                // it is at bind time.
                if (mine) {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(ShopDongtaiDeleteClickListener(this, position))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                }
                holder.tv_content.text = data[position].content
                holder.tv_time.text = data[position].create_time
                // This layout is used when img_list has 0 or 1 entries, and the picture shows only
                // when there is exactly one. An empty list hides the picture view.
                if (data[position].img_list.size == 1) {
                    holder.img_content.visibility = View.VISIBLE
                    Glide.with(context).load(data[position].img_list[0]).centerCrop().into(holder.img_content)
                } else {
                    holder.img_content.visibility = View.GONE
                }
                // Joins dis and browse with a middle dot between them in a single text view.
                holder.tv_distance.text = data[position].dis + "·" + data[position].browse
                holder.tv_zan.text = data[position].zan.toString()
                holder.tv_comment.text = data[position].comment_count.toString()
                // The closure keeps the position from this bind. The listener is read when the tap
                // happens, so a listener set later still receives taps.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (listener != null) {
                            listener!!.onClick(holder.itemView, position)
                        }
                    }
                })
                // is_zan equal to 0 shows the plain icon and the first colour. Any other value
                // shows the selected icon and the second colour.
                if (data[position].is_zan == 0) {
                    holder.img_zan.setImageResource(R.mipmap.like)
                    holder.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                } else {
                    holder.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                    holder.img_zan.setImageResource(R.mipmap.like_sel)
                }
                // The holder is wrapped in a Ref.ObjectRef so the zan listener can reach this
                // row's views when it runs.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(ShopDongtaiZanClickListener(this, position, Ref.ObjectRef<Any>().apply { element = holder }))
            }
            1 -> {
                (holder as ItemHolder2)
                Glide.with(context).load(data[position].head).centerCrop()
                        .bitmapTransform(CropCircleTransformation(context)).into(holder.img_head)
                holder.tv_name.text = data[position].name

                holder.tv_time.text = data[position].create_time
                holder.tv_content.text = data[position].content
                holder.tv_distance.text = data[position].dis + "·" + data[position].browse
                holder.tv_zan.text = data[position].zan.toString()
                holder.tv_comment.text = data[position].comment_count.toString()
                if (mine) {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(ShopDongtaiImagesDeleteClickListener(this, position))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                }

                // The grid has rows of three. Example: 5 images show ll_1 and ll_2 and hide ll_3.
                // 1 to 3 images show only ll_1, and 7 or more show all three rows.
                if (data[position].img_list.size <= 3) {
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.GONE
                    holder.ll_3.visibility = View.GONE
                } else if (data[position].img_list.size <= 6) {
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.VISIBLE
                    holder.ll_3.visibility = View.GONE
                } else {
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.VISIBLE
                    holder.ll_3.visibility = View.VISIBLE
                }
                // hide all nine cells, then show one per image
                for (i in 0..8) {
                    // INVISIBLE, not GONE, keeps each hidden cell's space, so the filled cells
                    // keep their column positions in a partly filled row.
                    holder.imgs[i].visibility = View.INVISIBLE
                }
                var i = 0
                // Image i goes into cell i, filling the rows left to right. Example: 5 images fill
                // cells 0 to 4, and cells 5 to 8 stay invisible.
                while (i <= data[position].img_list.size - 1) {
                    Glide.with(context).load(data[position].img_list[i]).centerCrop().into(holder.imgs[i])
                    holder.imgs[i].visibility = View.VISIBLE
                    i++
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (listener != null) {
                            listener!!.onClick(holder.itemView, position)
                        }
                    }
                })
                if (data[position].is_zan == 0) {
                    holder.img_zan.setImageResource(R.mipmap.like)
                    holder.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                } else {
                    holder.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                    holder.img_zan.setImageResource(R.mipmap.like_sel)
                }
                holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(ShopDongtaiImagesZanClickListener(this, position, Ref.ObjectRef<Any>().apply { element = holder }))
            }
            2 -> {
                holder as ItemHolderVideo
                holder.jz_video.setUp(data[position].video_url, 0, "")
                // The size is set only when both dimensions are non-zero, which keeps the
                // divisions below away from zero. If either is zero, the player keeps the layout
                // params already on it, which for a recycled holder come from an earlier bind.
                if (data[position].video_width != 0f && data[position].video_height != 0f) {
                    // Wider than tall: the width is fixed and the height is scaled. Example:
                    // 1920x1080 with videoWidth 600 gives height 1080/1920*600 = 337.5, stored as
                    // 337. Otherwise the height is fixed at 600, and 720x1280 gives width 337.
                    if (data[position].video_width > data[position].video_height) {
                        var params = holder.jz_video.layoutParams as RelativeLayout.LayoutParams
                        params.width = videoWidth
                        params.height = (data[position].video_height / data[position].video_width * videoWidth).toInt()
                        holder.jz_video.layoutParams = params
                    } else {
                        var params = holder.jz_video.layoutParams as RelativeLayout.LayoutParams
                        params.height = videoWidth
                        params.width = (data[position].video_width / data[position].video_height * videoWidth).toInt()
                        holder.jz_video.layoutParams = params
                    }
                }
                if (mine) {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(ShopDongtaiVideoDeleteClickListener(this, position))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                }
                // The params are read after the resizing above, so the thumbnail request uses the
                // player's current width and height.
                val params = holder.jz_video.layoutParams as RelativeLayout.LayoutParams
                if (context != null) {
                   // override sizes the decoded thumbnail to the player's params.
                   // DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
                   Glide.with(context).load(data[position].video_thumb).skipMemoryCache(false).override(params.width, params.height)
                            .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.jz_video.thumbImageView)
                }
                // The head image is cropped to a circle, the same way as in the other two layouts.
                Glide.with(context).load(data[position].head).centerCrop()
                        .bitmapTransform(CropCircleTransformation(context)).into(holder.img_head)
                holder.tv_name.text = data[position].name
                holder.tv_time.text = data[position].create_time
                holder.tv_content.text = data[position].content
                holder.tv_distance.text = data[position].dis + "·" + data[position].browse
                holder.tv_zan.text = data[position].zan.toString()
                holder.tv_comment.text = data[position].comment_count.toString()
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (listener != null) {
                            listener!!.onClick(holder.itemView, position)
                        }
                    }
                })
                if (data[position].is_zan == 0) {
                    holder.img_zan.setImageResource(R.mipmap.like)
                    holder.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                } else {
                    holder.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                    holder.img_zan.setImageResource(R.mipmap.like_sel)
                }
                // Video rows hand zan taps to VideoZanListener, passing the holder in a
                // Ref.ObjectRef like the other layouts do.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(VideoZanListener(this, position, Ref.ObjectRef<Any>().apply { element = holder }))
            }
        }
    }

    /**
     * type 2 means a video row whatever img_list holds. Other posts use layout 0 for 0 or 1 images
     * and layout 1 for 2 or more.
     */
    override fun getItemViewType(position: Int): Int {
        var type: Int
        if (data[position].type == 2) {
            type = 2
        } else {
            if (data[position].img_list.size <= 1) {
                type = 0
            } else {
                type = 1
            }
        }
        return type
    }

    override fun getItemCount(): Int {
        return data.size
    }
    /**
     * Receives the tapped row's root view and the position captured when that row was bound.
     */
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Looks up the views of the text layout once, when the holder is created, so binding does no
     * lookups for them. The time view uses the id tv_shijian.
     */
    class ItemHolder1(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_time: TextView
        lateinit var tv_content: TextView
        lateinit var tv_distance: TextView
        lateinit var tv_zan: TextView
        lateinit var tv_comment: TextView
        lateinit var img_content: ImageView
        lateinit var img_zan: ImageView

        init {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            tv_time = view.findViewById(R.id.tv_shijian)
            tv_content = view.findViewById(R.id.tv_content)
            tv_distance = view.findViewById(R.id.tv_distance)
            tv_zan = view.findViewById(R.id.tv_zan)
            tv_comment = view.findViewById(R.id.tv_comment)
            img_content = view.findViewById(R.id.img_content)
            img_zan = view.findViewById(R.id.img_zan)
        }
    }

    /**
     * The player is found under R.id.img_content, the same id the text layout uses for its
     * picture. It is cast to MyJZVideo.
     */
    class ItemHolderVideo(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_time: TextView
        lateinit var tv_content: TextView
        lateinit var tv_distance: TextView
        lateinit var tv_zan: TextView
        lateinit var tv_comment: TextView
        lateinit var jz_video: MyJZVideo
        lateinit var img_zan: ImageView

        init {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            tv_time = view.findViewById(R.id.tv_shijian)
            tv_content = view.findViewById(R.id.tv_content)
            tv_distance = view.findViewById(R.id.tv_distance)
            tv_zan = view.findViewById(R.id.tv_zan)
            tv_comment = view.findViewById(R.id.tv_comment)
            jz_video = view.findViewById(R.id.img_content)
            img_zan = view.findViewById(R.id.img_zan)
        }
    }

    /**
     * Holds the grid layout: the three row containers ll_1 to ll_3 and nine picture cells. The
     * cells are also kept in imgs so onBindViewHolder can fill them by index.
     */
    class ItemHolder2(view: View, width: Int) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_time: TextView
        lateinit var tv_content: TextView
        lateinit var tv_distance: TextView
        lateinit var tv_zan: TextView
        lateinit var tv_comment: TextView
        lateinit var img_zan: ImageView
        lateinit var ll_1: LinearLayout
        lateinit var ll_2: LinearLayout
        lateinit var ll_3: LinearLayout
        lateinit var img_1: ImageView
        lateinit var img_2: ImageView
        lateinit var img_3: ImageView
        lateinit var img_4: ImageView
        lateinit var img_5: ImageView
        lateinit var img_6: ImageView
        lateinit var img_7: ImageView
        lateinit var img_8: ImageView
        lateinit var img_9: ImageView
        /**
         * The order runs img_1 to img_9, which matches the index onBindViewHolder uses, so image i
         * always goes into cell i.
         */
        lateinit var imgs: ArrayList<ImageView>

        init {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            tv_time = view.findViewById(R.id.tv_shijian)
            tv_content = view.findViewById(R.id.tv_content)
            tv_distance = view.findViewById(R.id.tv_distance)
            tv_zan = view.findViewById(R.id.tv_zan)
            tv_comment = view.findViewById(R.id.tv_comment)
            img_zan = view.findViewById(R.id.img_zan)
            ll_1 = view.findViewById(R.id.ll_img_1)
            ll_2 = view.findViewById(R.id.ll_img_2)
            ll_3 = view.findViewById(R.id.ll_img_3)
            img_1 = view.findViewById(R.id.img1)
            img_2 = view.findViewById(R.id.img2)
            img_3 = view.findViewById(R.id.img3)
            img_4 = view.findViewById(R.id.img4)
            img_5 = view.findViewById(R.id.img5)
            img_6 = view.findViewById(R.id.img6)
            img_7 = view.findViewById(R.id.img7)
            img_8 = view.findViewById(R.id.img8)
            img_9 = view.findViewById(R.id.img9)
            imgs = ArrayList()
            imgs.add(img_1)
            imgs.add(img_2)
            imgs.add(img_3)
            imgs.add(img_4)
            imgs.add(img_5)
            imgs.add(img_6)
            imgs.add(img_7)
            imgs.add(img_8)
            imgs.add(img_9)
            // One LayoutParams object of width by width is shared by all nine cells. Every cell is
            // square, and a change to this object would reach all of them.
            var param = LinearLayout.LayoutParams(width, width)
            img_1.layoutParams = param
            img_2.layoutParams = param
            img_3.layoutParams = param
            img_4.layoutParams = param
            img_5.layoutParams = param
            img_6.layoutParams = param
            img_7.layoutParams = param
            img_8.layoutParams = param
            img_9.layoutParams = param
        }
    }
}
