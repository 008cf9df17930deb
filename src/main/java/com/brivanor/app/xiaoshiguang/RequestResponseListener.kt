/*
 * Turns the server reply for one post's detail request into screen content for
 * DongtaiDetailActivity. It acts only when the reply code is 1. On the first load it copies the
 * share fields to the activity and builds a list header, which is one of three layouts: no or one
 * image, an image grid, or a video. It fills the author, VIP, age and sex, content, counts and
 * like state, wires the click listeners, then adds the header to `liv`. Every successful reply
 * then adds the comment list to the activity's `array` and reports to `liv` whether more can load.
 * A failed reply stops loading and shows the server message.
 */
package com.brivanor.app.xiaoshiguang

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
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsDetailResult
import com.brivanor.app.xiaoshiguang.view.MyJZVideo
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlin.jvm.internal.Ref

/**
 * Constructed per request: `first` says whether the post header must still be built, `clear`
 * whether earlier comments are replaced. The instance passes itself to each click listener it
 * creates, so those listeners reach the activity through the `activity` member of
 * DetailRequestCallback.
 */
class RequestResponseListener<T> internal constructor(private val detailActivity: DongtaiDetailActivity, private val first: Boolean, private val clear: Boolean) : Response.Listener<NearByBlogsDetailResult>, DetailRequestCallback {
    /**
     * Exposes the activity given at construction as the DetailRequestCallback `activity`, which is
     * how the listeners built below with `this` can get it.
     */
    override val activity get() = detailActivity

    /**
     * Volley calls this with the parsed detail result. All view work here runs straight away on
     * that call, and later reads of the activity's fields see what it stores.
     */
    override fun onResponse(response: NearByBlogsDetailResult) {
        // Only code 1 counts as success. Any other code goes to the else branch at the end, which
        // leaves `array` untouched.
        if (response.code == 1) {
            // The header is built only when `first` is set. Later calls, such as loading more
            // comments, skip it and go straight to the comment handling, so no second header is
            // added.
            if (first) {
                // Share title, icon and URL are stored on the activity so they are available
                // beyond this callback. `share_content` is filled from `share_url`.
                detailActivity.share_title = response.list.share_info
                detailActivity.share_icon = response.list.share_icon
                detailActivity.share_content = response.list.share_url
                // Type 2 is the video post, handled in the else branch. Every other type is shown
                // with images, split by image count: at most one image, or two and more.
                if (response.list.type != 2) {
                    //获取成功
                    if (response.list.img_list.size <= 1) {
                        // The header view is held in a Kotlin `Ref.ObjectRef` so ZanClickListener
                        // gets the holder and can reach the same inflated view through `element`.
                        val headref = Ref.ObjectRef<View>()
                        // Inflating with `liv` as parent but attachToRoot false gives the view
                        // list-style layout params. The view is attached only later, by
                        // addHeaderView.
                        headref.element = LayoutInflater.from(detailActivity).inflate(R.layout.inflater_dongtai_1, detailActivity.liv, false)

                        // Glide.with rejects a destroyed activity, so the avatar load is skipped
                        // if the activity is gone. The rest of the header is still filled.
                        if (!detailActivity.isDestroyed)
                            Glide.with(detailActivity).load(response.list.head).centerCrop().//加载图片
                                    bitmapTransform(CropCircleTransformation(detailActivity)).//圆形
                                    into(headref.element.findViewById<View>(R.id.img_header) as ImageView)
                        //设置头像的点击监听
                        headref.element.findViewById<View>(R.id.img_header).setOnClickListener(AuthorClickListener(this, response))
                        //设置名称
                        headref.element.findViewById<TextView>(R.id.tv_name).text = response.list.name

                        //设置vip显示与隐藏
                        if (response.list.vip == 1) {
                            // VIP 1 shows `tv_vip`, VIP 2 shows `tv_vip_year`, both with the red
                            // name color. Any other value hides both and uses the dark name color.
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.VISIBLE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#F95643"))
                        } else if (response.list.vip == 2) {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.VISIBLE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#F95643"))
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#1E1E1E"))
                        }
                        //年龄与性别
                        if (response.list.sex == 1) {
                            // Sex 1 gets the man label background. Every other value, including 0
                            // or unknown, gets the girl label.
                            headref.element.findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.mipmap.label_man)
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.mipmap.label_girl)
                        }
                        // Adding "" turns the numeric age into text. Passing an Int straight to
                        // `text` would not compile as a CharSequence.
                        headref.element.findViewById<TextView>(R.id.tv_age).text = response.list.age.toString() + ""
                        headref.element.findViewById<TextView>(R.id.tv_level).text = "Lv " + response.list.level
                        //内容
                        headref.element.findViewById<TextView>(R.id.tv_content).text = response.list.content
                        // Raising the line limit to 100 lets the full post text show here,
                        // whatever limit the shared layout sets.
                        headref.element.findViewById<TextView>(R.id.tv_content).setMaxLines(100)
                        //图片
                        if (response.list.img_list.size == 1) {
                            // Exactly one image shows `img_content`. With an empty `img_list` the
                            // view is hidden instead, so a text-only post takes no image space.
                            headref.element.findViewById<ImageView>(R.id.img_content).setVisibility(View.VISIBLE)
                            if (!detailActivity.isDestroyed)
                                Glide.with(detailActivity).load(response.list.img_list[0]).into(headref.element.findViewById<View>(R.id.img_content) as ImageView)
                            // ImageClickListener gets the whole response, so it can read the image
                            // list itself.
                            headref.element.findViewById<ImageView>(R.id.img_content).setOnClickListener(ImageClickListener(this, response))
                        } else {
                            headref.element.findViewById<ImageView>(R.id.img_content).setVisibility(View.GONE)
                        }
                        // Distance, creation time and browse count are joined with a middle dot,
                        // for example "a", "b", "c" become "a·b·c".
                        headref.element.findViewById<TextView>(R.id.tv_distance).text = response.list.dis + "·" + response.list.create_time + "·" + response.list.browse
                        // Like and comment counts are numbers turned into text the same way as the
                        // age.
                        headref.element.findViewById<TextView>(R.id.tv_zan).text = response.list.zan.toString() + ""
                        headref.element.findViewById<TextView>(R.id.tv_comment).text = response.list.comment_count.toString() + ""
                        //设置是否赞过
                        if (response.list.is_zan == 0) {
                            // `is_zan` 0 means not yet liked: outline icon and gray count. Any
                            // nonzero value shows the filled icon and pink count.
                            headref.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                            headref.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                            headref.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                        }
                        //点赞
                        headref.element.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(ZanClickListener(this, response, headref))
                        // The header is added only after every view is filled and every listener
                        // is set, and only once per first load because of the `first` check.
                        detailActivity.liv!!.addHeaderView(headref.element)
                    } else {
                        // Two or more images use the nine-cell grid layout `inflater_dongtai_2`.
                        // The avatar, VIP, age and content steps below repeat those of the
                        // single-image header.
                        val headref = Ref.ObjectRef<View>()
                        headref.element = LayoutInflater.from(detailActivity).inflate(R.layout.inflater_dongtai_2, detailActivity.liv, false)

                        if (!detailActivity.isDestroyed)
                            Glide.with(detailActivity).load(response.list.head).centerCrop().//加载图片
                                    bitmapTransform(CropCircleTransformation(detailActivity)).//圆形
                                    into(headref.element.findViewById<View>(R.id.img_header) as ImageView)
                        //设置头像的点击监听
                        headref.element.findViewById<View>(R.id.img_header).setOnClickListener(AuthorClickListener(this, response))
                        //设置名称
                        headref.element.findViewById<TextView>(R.id.tv_name).text = response.list.name
                        //设置vip显示与隐藏
                        if (response.list.vip == 1) {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.VISIBLE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#F95643"))
                        } else if (response.list.vip == 2) {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.VISIBLE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#F95643"))
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#1E1E1E"))
                        }
                        //年龄与性别
                        if (response.list.sex == 1) {
                            headref.element.findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.mipmap.label_man)
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.mipmap.label_girl)
                        }
                        headref.element.findViewById<TextView>(R.id.tv_age).text = response.list.age.toString() + ""
                        headref.element.findViewById<TextView>(R.id.tv_level).text = "Lv " + response.list.level
                        //内容
                        headref.element.findViewById<TextView>(R.id.tv_content).text = response.list.content
                        headref.element.findViewById<TextView>(R.id.tv_content).setMaxLines(100)
                        // The cells are collected in order img1 to img9, so index i in `img_list`
                        // maps to `imgs[i]` and to the grid position the click listener receives.
                        val imgs = ArrayList<View>()
                        imgs.add(headref.element.findViewById(R.id.img1))
                        imgs.add(headref.element.findViewById(R.id.img2))
                        imgs.add(headref.element.findViewById(R.id.img3))
                        imgs.add(headref.element.findViewById(R.id.img4))
                        imgs.add(headref.element.findViewById(R.id.img5))
                        imgs.add(headref.element.findViewById(R.id.img6))
                        imgs.add(headref.element.findViewById(R.id.img7))
                        imgs.add(headref.element.findViewById(R.id.img8))
                        imgs.add(headref.element.findViewById(R.id.img9))
                        //重新布局宫格图片的大小使其统一
                        val param = LinearLayout.LayoutParams(detailActivity.imageWidth, detailActivity.imageWidth)
                        // All nine cells share one LayoutParams object that is `imageWidth`
                        // square, so every cell is the same size whatever its image.
                        for (i in 0..8) {
                            imgs[i].layoutParams = param
                        }
                        //多余图片隐藏
                        if (response.list.img_list.size <= 3) {
                            // Rows are shown by image count: up to 3 images show one row, up to 6
                            // show two, more show three. For example, 5 images show rows 1 and 2.
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_1).setVisibility(View.VISIBLE)
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_2).setVisibility(View.GONE)
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_3).setVisibility(View.GONE)
                        } else if (response.list.img_list.size <= 6) {
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_1).setVisibility(View.VISIBLE)
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_2).setVisibility(View.VISIBLE)
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_3).setVisibility(View.GONE)
                        } else {
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_1).setVisibility(View.VISIBLE)
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_2).setVisibility(View.VISIBLE)
                            headref.element.findViewById<LinearLayout>(R.id.ll_img_3).setVisibility(View.VISIBLE)
                        }
                        //先都隐藏
                        for (i in 0..8) {
                            // Cells are made INVISIBLE rather than GONE, so unused cells in a
                            // visible row still take up space and the columns stay aligned. With 5
                            // images, img6 keeps its space but stays blank.
                            imgs[i].visibility = View.INVISIBLE
                        }
                        //加载图片
                        for (i in response.list.img_list.indices) {
                            // On a destroyed activity only the Glide load is skipped. The cell is
                            // still made visible and given its listener.
                            if (!detailActivity.isDestroyed)
                                Glide.with(detailActivity).load(response.list.img_list[i]).centerCrop().into(imgs[i] as ImageView)
                            imgs[i].setVisibility(View.VISIBLE)
                            imgs[i].setOnClickListener(ImagePositionClickListener(this, response, i))
                        }
                        headref.element.findViewById<TextView>(R.id.tv_distance).text = response.list.dis + "·" + response.list.create_time + "·" + response.list.browse
                        headref.element.findViewById<TextView>(R.id.tv_zan).text = response.list.zan.toString() + ""
                        headref.element.findViewById<TextView>(R.id.tv_comment).text = response.list.comment_count.toString() + ""
                        //设置是否赞过
                        if (response.list.is_zan == 0) {
                            headref.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                            headref.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                            headref.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                        }
                        //点赞
                        headref.element.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(ZanClickListener(this, response, headref))
                        detailActivity.liv!!.addHeaderView(headref.element)
                    }
                } else {
                    //视频
                    if (response.list.type == 2) {
                        // Video posts use `inflater_dongtai_3`, where `img_content` is a MyJZVideo
                        // player rather than an ImageView.
                        val headref = Ref.ObjectRef<View>()
                        headref.element = LayoutInflater.from(detailActivity).inflate(R.layout.inflater_dongtai_3, detailActivity.liv, false)
                        val jz_video = headref.element.findViewById<MyJZVideo>(R.id.img_content)
                        // The player is set up with the post's video URL before its size is
                        // changed, so the resize below applies to a configured player.
                        jz_video.setUp(response.list.video_url
                                , 0, "")
                        // The player is resized only when both video dimensions are known. A zero
                        // would divide to Infinity or NaN in the float ratio, so the layout's own
                        // size is kept instead.
                        if (response.list.video_width != 0f && response.list.video_height != 0f) {
                            // The longer side of the video is fit to 195dp converted to pixels,
                            // and the other side is scaled to keep the aspect ratio.
                            val parentWidth = detailActivity.dp2px(195f)
                            // Worked example with parentWidth 585: a 1920x1080 video gets width
                            // 585 and height 585 × 0.5625 = 329.06, which becomes 329. A 1080x1920
                            // video gets height 585 and width 329. A square video takes the else
                            // branch and becomes 585x585.
                            if (response.list.video_width > response.list.video_height) {
                                val layoutParams = jz_video.layoutParams as RelativeLayout.LayoutParams
                                layoutParams.width = parentWidth
                                layoutParams.height = (parentWidth * (response.list.video_height / response.list.video_width)).toInt()
                                jz_video.layoutParams = layoutParams
                            } else {
                                val layoutParams = jz_video.layoutParams as RelativeLayout.LayoutParams
                                layoutParams.height = parentWidth
                                layoutParams.width = (parentWidth * (response.list.video_width / response.list.video_height)).toInt()
                                jz_video.layoutParams = layoutParams
                            }
                        }
                        // The params are read again after any resize, so the thumbnail's override
                        // size matches the player's final width and height.
                        val layoutParams = jz_video.layoutParams as RelativeLayout.LayoutParams
                        if (!detailActivity.isDestroyed)
                            // The thumbnail is cropped to the player size, kept in memory cache
                            // and cached on disk with DiskCacheStrategy.ALL, then shown in the
                            // player's thumbImageView.
                            Glide.with(detailActivity)
                                    .load(response.list.video_thumb)
                                    .skipMemoryCache(false)//保留内存缓存
                                    .override(layoutParams.width, layoutParams.height)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(jz_video.thumbImageView)//显示到imageView容器
                        // From here the avatar, name, VIP, age, content, counts and like steps are
                        // the same as in the image headers.
                        if (!detailActivity.isDestroyed)
                            Glide.with(detailActivity).load(response.list.head).centerCrop().//加载图片
                                    bitmapTransform(CropCircleTransformation(detailActivity)).//圆形
                                    into(headref.element.findViewById<View>(R.id.img_header) as ImageView)
                        //设置头像的点击监听
                        headref.element.findViewById<View>(R.id.img_header).setOnClickListener(AuthorClickListener(this, response))
                        //设置名称
                        headref.element.findViewById<TextView>(R.id.tv_name).text = response.list.name
                        //设置vip显示与隐藏
                        if (response.list.vip == 1) {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.VISIBLE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#F95643"))
                        } else if (response.list.vip == 2) {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.VISIBLE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#F95643"))
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_vip).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_vip_year).setVisibility(View.GONE)
                            headref.element.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#1E1E1E"))
                        }
                        //年龄与性别
                        if (response.list.sex == 1) {
                            headref.element.findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.mipmap.label_man)
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_age).setBackgroundResource(R.mipmap.label_girl)
                        }
                        headref.element.findViewById<TextView>(R.id.tv_age).text = response.list.age.toString() + ""
                        headref.element.findViewById<TextView>(R.id.tv_level).text = "Lv " + response.list.level
                        //内容
                        headref.element.findViewById<TextView>(R.id.tv_content).text = response.list.content
                        headref.element.findViewById<TextView>(R.id.tv_content).setMaxLines(100)
                        headref.element.findViewById<TextView>(R.id.tv_distance).text = response.list.dis + "·" + response.list.create_time + "·" + response.list.browse
                        headref.element.findViewById<TextView>(R.id.tv_zan).text = response.list.zan.toString() + ""
                        headref.element.findViewById<TextView>(R.id.tv_comment).text = response.list.comment_count.toString() + ""
                        //设置是否赞过
                        if (response.list.is_zan == 0) {
                            headref.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like)
                            headref.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#9a9eac"))
                        } else {
                            headref.element.findViewById<TextView>(R.id.tv_zan).setTextColor(Color.parseColor("#FF5B7D"))
                            headref.element.findViewById<ImageView>(R.id.img_zan).setImageResource(R.mipmap.like_sel)
                        }
                        //点赞
                        headref.element.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(ZanClickListener(this, response, headref))
                        // The video header is added to `liv` like the others, after the player and
                        // all fields are set.
                        detailActivity.liv!!.addHeaderView(headref.element)
                    }
                }
            }
            // Runs on every successful reply, first or not. With `clear` set, old comments are
            // dropped before the new ones are added, so a reload replaces the list instead of
            // appending to it.
            if (clear)
            //清除之前的数据
                detailActivity.array!!.clear()
            // The reply's comments are appended to the activity's `array`, after any clearing
            // above.
            detailActivity.array!!.addAll(response.list.comment_list)
            // Passes true only when more than 10 comments arrived. For example 11 gives true,
            // while exactly 10 or fewer gives false.
            detailActivity.liv!!.notifyLoadMoreSuccessful(response.list.comment_list.size > 10)
            if (clear) {
                // After a cleared reload the list scrolls back to position 0, which brings the
                // header into view.
                detailActivity.liv!!.smoothScrollToPosition(0)
            }
        } else {
            // On a non-success code, load-more is ended with false and the server's `res` text is
            // shown as a short toast. The comment data is left as it was.
            detailActivity.liv!!.notifyLoadMoreSuccessful(false)
            Toast.makeText(detailActivity, response.res, Toast.LENGTH_SHORT).show()
        }
    }
}
