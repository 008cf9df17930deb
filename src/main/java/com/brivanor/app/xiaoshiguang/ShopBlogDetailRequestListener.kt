/*
 * Turns one shop blog detail response into the detail screen's list. On the first page it builds a
 * header for the post, picking a single-image, nine-cell grid or video layout, fills it and adds
 * it to the activity's list; it then appends that page's comments to the activity's array. The
 * activity holds all shared state: the share fields, the list view liv, the comment array and
 * imageWidth, which sizes the grid cells. Image taps and the like button are handled by separate
 * listener objects that receive this listener and the whole result. A response whose code is not 1
 * ends loading and shows its res text as a toast.
 */
package com.brivanor.app.xiaoshiguang

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brivanor.app.xiaoshiguang.htttp.result.ShopBlogDetailResult
import com.brivanor.app.xiaoshiguang.view.MyJZVideo

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * Volley success listener created for each request. first decides whether the post header is built
 * and the share fields are set; clear decides whether the comments already shown are dropped
 * before the new page is added.
 */
internal class ShopBlogDetailRequestListener<T>(
    val activity: ShopBlogDetailActivity,
    private val first: Boolean,
    // 是否清空原有数据
    private val clear: Boolean
) : Response.Listener<ShopBlogDetailResult> {

    @SuppressLint("SetTextI18n")
    override fun onResponse(o: ShopBlogDetailResult) {
        // Only code 1 counts as success; every other value goes to the else branch at the end.
        if (o.code == 1) {
            //首次加载设置头部
            if (first) {
                // Share details are stored on the activity only on the first load; later pages
                // leave them unchanged.
                activity.share_title = o.list.share_info
                activity.share_icon = o.list.share_icon
                activity.share_content = o.list.share_url
                // Any type other than 2 is treated as an image post; type 2 builds the video
                // header below.
                if (o.list.type != 2) {
                    // Zero or one image uses the simple layout; two or more use the nine-cell grid
                    // layout.
                    if (o.list.img_list.size <= 1) {
                        //单图或无图
                        val in12 =
                            LayoutInflater.from(activity).inflate(R.layout.inflater_shopdongtai_1, activity.liv, false)
                        // The delete control is hidden in each of the three header layouts built
                        // here.
                        in12.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                        Glide.with(activity).load(o.list.head).centerCrop()
                            .bitmapTransform(CropCircleTransformation(activity)).into(
                                in12.findViewById<ImageView>(R.id.iv_head)
                            )
                        in12.findViewById<TextView>(R.id.tv_name).text = o.list.name
                        in12.findViewById<TextView>(R.id.tv_content).text = o.list.content
                        // Lets the post text show up to 100 lines in the header.
                        in12.findViewById<TextView>(R.id.tv_content).maxLines = 100
                        // With exactly one image the image view is shown and a tap goes to
                        // ShopBlogDetailImageListener; with no images the view is hidden.
                        if (o.list.img_list.size == 1) {
                            in12.findViewById<ImageView>(R.id.img_content).visibility = View.VISIBLE
                            Glide.with(activity).load(o.list.img_list[0])
                                .into(in12.findViewById<View>(R.id.img_content) as ImageView)
                            (in12.findViewById<View>(R.id.img_content) as ImageView).setOnClickListener(
                                ShopBlogDetailImageListener(
                                    this,
                                    o
                                )
                            )
                        } else {
                            in12.findViewById<ImageView>(R.id.img_content).visibility = View.GONE
                        }
                        // The distance and view count are joined with a middle dot, e.g. dis
                        // "1.2km" and browse "30" give "1.2km·30".
                        in12.findViewById<TextView>(R.id.tv_distance).text =
                            o.list.dis + "·" + o.list.browse
                        in12.findViewById<TextView>(R.id.tv_shijian).text = o.list.create_time
                        in12.findViewById<TextView>(R.id.tv_zan).text = o.list.zan.toString()
                        in12.findViewById<TextView>(R.id.tv_comment).text =
                            o.list.comment_count.toString()
                        // An is_zan of 0 shows the grey unliked icon and count; any other value
                        // shows the pink liked state.
                        if (o.list.is_zan == 0) {
                            in12.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                            in12.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                        } else {
                            in12.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                            in12.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                        }
                        // The like listener is given this header view along with the result.
                        in12.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(
                            ShopBlogDetailZanListener(
                                this,
                                o,
                                in12
                            )
                        )
                        // liv is forced non-null, so a null list view at this point throws.
                        activity.liv!!.addHeaderView(in12)
                    } else {
                        //多图
                        val in123 =
                            LayoutInflater.from(activity).inflate(R.layout.inflater_shopdongtai_2, activity.liv, false)
                        in123.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                        Glide.with(activity).load(o.list.head).centerCrop()
                            .bitmapTransform(CropCircleTransformation(activity)).into(
                                in123.findViewById<ImageView>(R.id.iv_head)
                            )
                        in123.findViewById<TextView>(R.id.tv_name).text = o.list.name
                        in123.findViewById<TextView>(R.id.tv_content).text = o.list.content
                        in123.findViewById<TextView>(R.id.tv_content).maxLines = 100
                        // The cells are collected in order img1 to img9, so index i of img_list
                        // fills cell i.
                        val imgs = ArrayList<ImageView>()
                        imgs.add(in123.findViewById(R.id.img1))
                        imgs.add(in123.findViewById(R.id.img2))
                        imgs.add(in123.findViewById(R.id.img3))
                        imgs.add(in123.findViewById(R.id.img4))
                        imgs.add(in123.findViewById(R.id.img5))
                        imgs.add(in123.findViewById(R.id.img6))
                        imgs.add(in123.findViewById(R.id.img7))
                        imgs.add(in123.findViewById(R.id.img8))
                        imgs.add(in123.findViewById(R.id.img9))
                        // One square LayoutParams of imageWidth per side is shared by all nine
                        // cells.
                        val param = LinearLayout.LayoutParams(
                            activity.imageWidth,
                            activity.imageWidth
                        )
                        for (i in 0..8) {
                            imgs[i].layoutParams = param
                        }
                        // Each row holds three cells. Up to 3 images shows row 1, 4 to 6 shows
                        // rows 1 and 2, and 7 or more shows all three; for example, 5 images shows
                        // two rows.
                        if (o.list.img_list.size <= 3) {
                            in123.findViewById<LinearLayout>(R.id.ll_img_1).visibility =
                                View.VISIBLE
                            in123.findViewById<LinearLayout>(R.id.ll_img_2).visibility =
                                View.GONE
                            in123.findViewById<LinearLayout>(R.id.ll_img_3).visibility =
                                View.GONE
                        } else if (o.list.img_list.size <= 6) {
                            in123.findViewById<LinearLayout>(R.id.ll_img_1).visibility =
                                View.VISIBLE
                            in123.findViewById<LinearLayout>(R.id.ll_img_2).visibility =
                                View.VISIBLE
                            in123.findViewById<LinearLayout>(R.id.ll_img_3).visibility =
                                View.GONE
                        } else {
                            in123.findViewById<LinearLayout>(R.id.ll_img_1).visibility =
                                View.VISIBLE
                            in123.findViewById<LinearLayout>(R.id.ll_img_2).visibility =
                                View.VISIBLE
                            in123.findViewById<LinearLayout>(R.id.ll_img_3).visibility =
                                View.VISIBLE
                        }
                        // Every cell starts INVISIBLE, which keeps its space, so the filled cells
                        // stay in place inside a visible row. With 5 images, img6 stays invisible
                        // next to img4 and img5.
                        for (i in 0..8) {
                            imgs[i].visibility = View.INVISIBLE
                        }
                        for (i in 0..o.list.img_list.size - 1) {
                            Glide.with(activity).load(o.list.img_list[i]).centerCrop()
                                .into(imgs[i])
                            imgs[i].visibility = View.VISIBLE
                            // Each cell's listener is given its index, so the position of the
                            // tapped image is known.
                            imgs[i].setOnClickListener(ShopBlogDetailImageAtListener(this, o, i))
                        }
                        // Unlike the single-image and video headers, this line also puts
                        // create_time between the distance and the view count.
                        in123.findViewById<TextView>(R.id.tv_distance).text =
                            o.list.dis + "·" + o.list.create_time + "·" + o.list.browse
                        in123.findViewById<TextView>(R.id.tv_shijian).text = o.list.create_time
                        in123.findViewById<TextView>(R.id.tv_zan).text = o.list.zan.toString()
                        in123.findViewById<TextView>(R.id.tv_comment).text =
                            o.list.comment_count.toString()
                        if (o.list.is_zan == 0) {
                            in123.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                            in123.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                        } else {
                            in123.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                            in123.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                        }
                        in123.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(
                            ShopBlogDetailZanListener(
                                this,
                                o,
                                in123
                            )
                        )
                        activity.liv!!.addHeaderView(in123)
                    }
                } else if (o.list.type == 2) {
                    val inflateVideo =
                        LayoutInflater.from(activity).inflate(R.layout.inflater_shopdongtai_3, activity.liv, false)
                    inflateVideo.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                    // The player uses the same img_content id that holds the picture in the
                    // single-image layout.
                    val jz_video = inflateVideo.findViewById<MyJZVideo>(R.id.img_content)
                    jz_video.setUp(o.list.video_url, 0, "")
                    // Resizing happens only when both dimensions are non-zero, which keeps the
                    // ratios below from dividing by zero; otherwise the player keeps its layout
                    // size.
                    if (o.list.video_width != 0f && o.list.video_height != 0f) {
                        //根据实际视频大小调整视频播放器大小
                        val videoWidth = activity.dp2px(195f)
                        // For example, if dp2px returned 585, a 1920x1080 video gets 585 wide by
                        // 329 high (585 × 0.5625, truncated), and a 1080x1920 video gets 329 wide
                        // by 585 high.
                        if (o.list.video_width > o.list.video_height) {
                            val layoutParams = jz_video.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.width = videoWidth
                            layoutParams.height =
                                (videoWidth * (o.list.video_height / o.list.video_width)).toInt()
                            jz_video.layoutParams = layoutParams
                        } else {
                            val layoutParams = jz_video.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.height = videoWidth
                            layoutParams.width =
                                (videoWidth * (o.list.video_width / o.list.video_height)).toInt()
                            jz_video.layoutParams = layoutParams
                        }
                    }
                    // These values are read after any resize, so the thumbnail is loaded at the
                    // player's final size; if no resize happened, the layout's own values are
                    // used.
                    val layoutParams = jz_video.layoutParams as RelativeLayout.LayoutParams
                    // The thumbnail may be kept in the memory cache, and DiskCacheStrategy.ALL
                    // stores both the source and the transformed image on disk.
                    Glide.with(activity).load(o.list.video_thumb)
                        .skipMemoryCache(false)
                        .override(
                            layoutParams.width,
                            layoutParams.height
                        )
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(jz_video.thumbImageView)
                    Glide.with(activity).load(o.list.head).centerCrop()
                        .bitmapTransform(CropCircleTransformation(activity)).into(
                            inflateVideo.findViewById<ImageView>(R.id.iv_head)
                        )
                    inflateVideo.findViewById<TextView>(R.id.tv_name).text = o.list.name
                    inflateVideo.findViewById<TextView>(R.id.tv_content).text = o.list.content
                    inflateVideo.findViewById<TextView>(R.id.tv_content).maxLines = 100
                    inflateVideo.findViewById<TextView>(R.id.tv_distance).text =
                        o.list.dis + "·" + o.list.browse
                    inflateVideo.findViewById<TextView>(R.id.tv_shijian).text = o.list.create_time
                    inflateVideo.findViewById<TextView>(R.id.tv_zan).text = o.list.zan.toString()
                    inflateVideo.findViewById<TextView>(R.id.tv_comment).text =
                        o.list.comment_count.toString()
                    if (o.list.is_zan == 0) {
                        inflateVideo.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                        inflateVideo.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                    } else {
                        inflateVideo.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                        inflateVideo.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                    }
                    inflateVideo.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(
                        ShopBlogDetailZanListener(
                            this,
                            o,
                            inflateVideo
                        )
                    )
                    activity.liv!!.addHeaderView(inflateVideo)
                }
            }
            // When clear is set, the existing comments are removed before this page is added.
            if (clear) {
                activity.array!!.clear()
            }
            // This page's comments are appended after any already in the array.
            activity.array!!.addAll(o.list.comment_list)
            // Passes true only when more than ten comments arrived: 11 gives true, and exactly 10
            // gives false.
            activity.liv!!.notifyLoadMoreSuccessful(o.list.comment_list.size > 10)
        } else {
            // On failure, load-more is reported with false and the server's res text is shown.
            activity.liv!!.notifyLoadMoreSuccessful(false)
            Toast.makeText(activity, o.res, Toast.LENGTH_SHORT).show()
        }
    }


}
