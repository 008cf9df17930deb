/*
 * Feeds a RecyclerView with posts from a shared ArrayList of HomeFujinDongtaiEntity, choosing one
 * of four row layouts for each item: text with at most one picture, a grid of up to nine pictures,
 * an ad row with three pictures, or a video row. getItemViewType maps each entity to a type code,
 * onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolder fills that
 * holder from data at the same position. All three non-ad types bind the same header fields and
 * two actions. One is a delete flow: a confirmation dialog on the liv view, then a Load request.
 * The other is a toggle that posts through Load and patches the entity and its views when the
 * request succeeds. The adapter and its caller share the data list, so deletes remove entries from
 * it in place and toggles change entries directly.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.brivanor.app.xiaoshiguang.DatuActivity
import com.brivanor.app.xiaoshiguang.OtherCenterActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.Load
import com.brivanor.app.xiaoshiguang.htttp.UIInterface
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFujinDongtaiEntity
import com.brivanor.app.xiaoshiguang.htttp.request.DelDongtaiRequest
import com.brivanor.app.xiaoshiguang.htttp.request.DongtaiLikeRequest
import com.brivanor.app.xiaoshiguang.utils.ToastUtil
import com.brivanor.app.xiaoshiguang.view.MyJZVideo
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.io.Serializable

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * Constructor values: imageWidth is the side of each square cell in the grid and ad rows, and
 * videoWidth bounds the longer side of a video player. mQueue is handed to every Load call, jump
 * enables the avatar tap that opens OtherCenterActivity, mine shows the delete label on non-ad
 * rows, and liv hosts the delete confirmation dialog. The list is stored as given, so removals
 * made here are seen by the code that passed it in.
 */
class HomeFujinDongtaiAdapter(var context: Context, var data: ArrayList<HomeFujinDongtaiEntity>, var imageWidth: Int,
                              var videoWidth: Int, var mQueue: RequestQueue, var jump: Boolean, var mine: Boolean, var liv:NiuRecycleView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type codes must match getItemViewType: 0 single-image layout, 1 grid, 2 ad, 3 video. Only
     * the grid and ad holders receive imageWidth, because they size their cells when they are
     * built. Any other code ends in a KotlinNullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_dongtai_1, parent, false)
                holder = ItemHolder1(view)
            }
            1 -> {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_dongtai_2, parent, false)
                // imageWidth goes into the holder so the nine cell sizes are fixed once per
                // inflated row, not on every bind.
                holder = ItemHolder2(view, imageWidth)
            }
            2 -> {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_ad, parent, false)
                holder = ItemHolderAd(view, imageWidth)
            }
            3 -> {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_dongtai_3, parent, false)
                holder = ItemHolderVideo(view)
            }

            else -> {
                throw   KotlinNullPointerException()
            }
        }

        return holder
    }

    /**
     * Dispatches on getItemViewType again rather than on the holder's class, so the cast in each
     * branch relies on RecyclerView pairing each holder with the type it was created for. Every
     * listener set here captures this bind's position value and reads data at that index when it
     * fires.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                // The avatar is loaded through Glide with CropCircleTransformation, which gives a
                // round head image.
                var holder1 = holder as ItemHolder1
                Glide.with(context).load(data.get(position).head).centerCrop().bitmapTransform(CropCircleTransformation(context)).into(holder1.img_head)
                // With jump false, no avatar listener is installed during this bind.
                if (jump) {
                    holder1.img_head.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(context, OtherCenterActivity::class.java)
                            // The target activity receives the post's user_id under the key "id".
                            intent.putExtra("id", data.get(position).user_id)
                            context.startActivity(intent)
                        }
                    })
                }
                // mine only controls visibility; the delete listener below is attached whether or
                // not the label is shown.
                if(mine){
                    holder1.tv_delete.visibility=View.VISIBLE
                }else{
                    holder1.tv_delete.visibility=View.GONE
                }
                holder1.tv_delete.setOnClickListener {
                    // The prompt asks the user to confirm deleting this post. The confirmation
                    // callback is stored in a single field on liv, so each delete tap overwrites
                    // the callback left by the previous tap.
                    liv.loadDialog("确定要删除这条动态？")
                    liv.onLoadDialogInterface =object: NiuRecycleView.OnLoadDialogInterface {
                        override fun onPositive() {
                            // The delete request carries only the post id and goes through Load's
                            // get with the tag "del"; its outcome decides whether the row is
                            // removed.
                            Load(context,mQueue,"Dongtai/delDongtai.do",object:UIInterface{
                                override fun success(from: String?) {
                                    // Removes the entry from the shared list. notifyDataSetChanged
                                    // makes every visible row bind again, which also refreshes the
                                    // positions captured by their listeners.
                                    data.removeAt(position)
                                    notifyDataSetChanged()
                                }

                                override fun error(from: String?) {
                                    // A failure only shows a toast; data and views stay as they
                                    // were.
                                    ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                                }
                            }).get(DelDongtaiRequest(data.get(position).id),"del")
                        }

                    }
                }
                // Every header field below is set on every bind, because holders are reused across
                // rows and would otherwise show values from an earlier item.
                holder1.tv_name.setText(data.get(position).name)
                // vip 1 shows tv_vip, vip 2 shows tv_vip_year, and any other value hides both.
                // Both vip values switch the name to #F95643; otherwise it falls back to #1E1E1E.
                // Each branch sets both badges, so a recycled holder never keeps a badge from an
                // earlier item.
                if (data.get(position).vip==1){
                    holder1.tv_vip.visibility=View.VISIBLE
                    holder1.tv_vip_year.visibility=View.GONE
                    holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
                }else if (data.get(position).vip==2){
                    holder1.tv_vip.visibility=View.GONE
                    holder1.tv_vip_year.visibility=View.VISIBLE
                    holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
                }else{
                    holder1.tv_vip.visibility=View.GONE
                    holder1.tv_vip_year.visibility=View.GONE
                    holder1.tv_name.setTextColor(Color.parseColor("#1E1E1E"))
                }
                // Only sex 1 gets label_man; every other value, including 0, gets label_girl as
                // the age tag background.
                if (data.get(position).sex==1){
                    holder1.tv_age.setBackgroundResource(R.mipmap.label_man)
                }else{
                    holder1.tv_age.setBackgroundResource(R.mipmap.label_girl)
                }
                // Age and level are wrapped in string templates so they are shown as text whatever
                // their type; an Int passed straight to setText would be taken as a string
                // resource id.
                holder1.tv_age.setText("${data.get(position).age}")
                holder1.tv_level.setText("Lv ${data.get(position).level}")
                holder1.tv_content.setText(data.get(position).content)
                // This layout only receives lists of size 0 or 1 (see getItemViewType). A single
                // image is shown in img_content, and an empty list hides it.
                if (data.get(position).img_list.size == 1) {
                    holder1.img_content.visibility = View.VISIBLE
                    Glide.with(context).load(data.get(position).img_list.get(0)).centerCrop().into(holder1.img_content)
                } else {
                    holder1.img_content.visibility = View.GONE
                }
                // Joins distance, creation time and browse count with middle dots and, unlike the
                // other two post types, adds no 阅读 suffix. For dis "500m" and browse 36 this gives
                // "500m·<create_time>·36".
                holder1.tv_distance.setText("${data.get(position).dis}·${data.get(position).create_time}·${data.get(position).browse}")
                holder1.tv_zan.setText("${data.get(position).zan}")
               holder1.tv_comment.setText("${data.get(position).comment_count}")
                // Row taps are forwarded to the listener set through setListener, along with this
                // bind's position; if no listener is set, the tap does nothing.
                holder1.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (listener != null) {
                            listener!!.onClick(holder1.itemView, position)
                        }
                    }

                })
                // Starting state of the toggle: is_zan 0 shows R.mipmap.like with count color
                // #9a9eac, and any other value shows like_sel with #FF5B7D. These are the same
                // pairs the click handler applies below.
                if (data.get(position).is_zan==0){
                    holder1.img_zan.setImageResource(R.mipmap.like)
                    holder1.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                }else{
                    holder1.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                    holder1.img_zan.setImageResource(R.mipmap.like_sel)
                }
                // The toggle container is looked up by id on every bind rather than held in the
                // holder. is_zan is read at tap time, so successive taps alternate between the two
                // branches once each request has succeeded.
                holder1.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener {
                    if (data.get(position).is_zan == 0) {
                        // Both directions post the same path and a DongtaiLikeRequest carrying
                        // only the post id, with tag "dongtai_like". Only the current local is_zan
                        // value decides which way the count moves.
                        Load(context, mQueue, "Dongtai/dongtaiZan.do", object : UIInterface {
                            override fun success(from: String?) {
                                // On success, the entity and the holder's views are patched
                                // directly, without notifying the adapter. Example: zan 4 with
                                // is_zan 0 becomes zan 5 with is_zan 1 and the like_sel icon.
                                data.get(position).is_zan = 1
                                holder1.img_zan.setImageResource(R.mipmap.like_sel)
                                data.get(position).zan++
                                holder1.tv_zan.setText("${data.get(position).zan}")
                                holder1.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))

                            }

                            override fun error(from: String?) {
                                ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                            }

                        }).post(DongtaiLikeRequest(data.get(position).id), "dongtai_like")
                    } else {
                        Load(context, mQueue, "Dongtai/dongtaiZan.do", object : UIInterface {
                            override fun success(from: String?) {
                                // Mirror of the branch above: zan 5 with is_zan 1 becomes zan 4
                                // with is_zan 0 and the like icon.
                                data.get(position).is_zan = 0
                                holder1.img_zan.setImageResource(R.mipmap.like)
                                data.get(position).zan--
                                holder1.tv_zan.setText("${data.get(position).zan}")
                                holder1.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                            }

                            override fun error(from: String?) {
                                ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                            }

                        }).post(DongtaiLikeRequest(data.get(position).id), "dongtai_like")

                    }
                }
            }
            1 -> {
                // Grid rows bind the same delete flow and header fields as type 0, then fill the
                // picture grid instead of a single image.
                var holder1 = holder as ItemHolder2
                if(mine){
                    holder1.tv_delete.visibility=View.VISIBLE
                }else{
                    holder1.tv_delete.visibility=View.GONE
                }
                holder1.tv_delete.setOnClickListener {
                    liv.loadDialog("确定要删除这条动态？")
                    liv.onLoadDialogInterface =object:NiuRecycleView.OnLoadDialogInterface {
                        override fun onPositive() {
                            Load(context,mQueue,"Dongtai/delDongtai.do",object:UIInterface{
                                override fun success(from: String?) {
                                    data.removeAt(position)
                                    notifyDataSetChanged()
                                }

                                override fun error(from: String?) {
                                    ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                                }
                            }).get(DelDongtaiRequest(data.get(position).id),"del")
                        }

                    }
                }
                Glide.with(context).load(data.get(position).head).centerCrop().bitmapTransform(CropCircleTransformation(context)).into(holder1.img_head)
                if (jump) {
                    holder1.img_head.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(context, OtherCenterActivity::class.java)
                            intent.putExtra("id", data.get(position).user_id)
                            context.startActivity(intent)
                        }
                    })
                }
                holder1.tv_name.setText(data.get(position).name)
                if (data.get(position).vip==1){
                    holder1.tv_vip.visibility=View.VISIBLE
                    holder1.tv_vip_year.visibility=View.GONE
                    holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
                }else if (data.get(position).vip==2){
                    holder1.tv_vip.visibility=View.GONE
                    holder1.tv_vip_year.visibility=View.VISIBLE
                    holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
                }else{
                    holder1.tv_vip.visibility=View.GONE
                    holder1.tv_vip_year.visibility=View.GONE
                    holder1.tv_name.setTextColor(Color.parseColor("#1E1E1E"))
                }
                if (data.get(position).sex==1){
                    holder1.tv_age.setBackgroundResource(R.mipmap.label_man)
                }else{
                    holder1.tv_age.setBackgroundResource(R.mipmap.label_girl)
                }
                holder1.tv_age.setText("${data.get(position).age}")
                holder1.tv_level.setText("Lv ${data.get(position).level}")
                holder1.tv_content.setText(data.get(position).content)
                // Same joined line as type 0, with 阅读 appended after the browse count, for example
                // "500m·<create_time>·36阅读".
                holder1.tv_distance.setText("${data.get(position).dis}·${data.get(position).create_time}·${data.get(position).browse}阅读")
                holder1.tv_zan.setText("${data.get(position).zan}")
                holder1.tv_comment.setText("${data.get(position).comment_count}")

                // The grid has rows of three. Up to 3 images shows only ll_1, 4 to 6 adds ll_2,
                // and 7 or more shows all three rows. Example: 5 images shows ll_1 and ll_2 and
                // hides ll_3. This type only receives lists of 2 or more, so ll_1 always has
                // content.
                if (data.get(position).img_list.size <= 3) {
                    holder1.ll_1.visibility = View.VISIBLE
                    holder1.ll_2.visibility = View.GONE
                    holder1.ll_3.visibility = View.GONE
                } else if (data.get(position).img_list.size <= 6) {
                    holder1.ll_1.visibility = View.VISIBLE
                    holder1.ll_2.visibility = View.VISIBLE
                    holder1.ll_3.visibility = View.GONE
                } else {
                    holder1.ll_1.visibility = View.VISIBLE
                    holder1.ll_2.visibility = View.VISIBLE
                    holder1.ll_3.visibility = View.VISIBLE
                }
                // All nine cells are reset first, because the holder may be recycled from a row
                // with more images. INVISIBLE rather than GONE keeps each cell's square slot, so a
                // partly filled row stays aligned.
                for (i in 0 .. 8) {
                    holder1.imgs.get(i).visibility=View.INVISIBLE
                }
                // Cells are filled in list order, so image i goes to imgs[i]; five images fill
                // img1–img5 and leave img6 as an invisible placeholder. The list must hold at most
                // nine entries, because more would index past the nine cells in imgs.
                for (i in 0 .. data.get(position).img_list.size - 1 ) {
                    Glide.with(context).load(data.get(position).img_list.get(i)).centerCrop().into(holder1.imgs.get(i))
                    holder1.imgs.get(i).visibility=View.VISIBLE
                }
                holder1.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (listener != null) {
                            listener!!.onClick(holder1.itemView, position)
                        }
                    }

                })
                if (data.get(position).is_zan==0){
                    holder1.img_zan.setImageResource(R.mipmap.like)
                    holder1.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                }else{
                    holder1.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                    holder1.img_zan.setImageResource(R.mipmap.like_sel)
                }
                holder1.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener {
                    if (data.get(position).is_zan == 0) {
                        Load(context, mQueue, "Dongtai/dongtaiZan.do", object : UIInterface {
                            override fun success(from: String?) {
                                data.get(position).is_zan = 1
                                holder1.img_zan.setImageResource(R.mipmap.like_sel)
                                data.get(position).zan++
                                holder1.tv_zan.setText("${data.get(position).zan}")
                                holder1.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                            }

                            override fun error(from: String?) {
                                ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                            }

                        }).post(DongtaiLikeRequest(data.get(position).id), "dongtai_like")
                    } else {
                        Load(context, mQueue, "Dongtai/dongtaiZan.do", object : UIInterface {
                            override fun success(from: String?) {
                                data.get(position).is_zan = 0
                                holder1.img_zan.setImageResource(R.mipmap.like)
                                data.get(position).zan--
                                holder1.tv_zan.setText("${data.get(position).zan}")
                                holder1.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                            }

                            override fun error(from: String?) {
                                ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                            }

                        }).post(DongtaiLikeRequest(data.get(position).id), "dongtai_like")

                    }
                }

            }
            3 -> {
                // Video rows bind the delete flow first, then size the player and load its
                // thumbnail, then the same header, counts and toggle as the other post types.
                var holder1 = holder as ItemHolderVideo
                if(mine){
                    holder1.tv_delete.visibility=View.VISIBLE
                }else{
                    holder1.tv_delete.visibility=View.GONE
                }
                holder1.tv_delete.setOnClickListener {
                    liv.loadDialog("确定要删除这条动态？")
                    liv.onLoadDialogInterface =object:NiuRecycleView.OnLoadDialogInterface {
                        override fun onPositive() {
                            Load(context,mQueue,"Dongtai/delDongtai.do",object:UIInterface{
                                override fun success(from: String?) {
                                    data.removeAt(position)
                                    notifyDataSetChanged()
                                }

                                override fun error(from: String?) {
                                    ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                                }
                            }).get(DelDongtaiRequest(data.get(position).id),"del")
                        }

                    }
                }
                holder1.jz_video.setUp(data.get(position).video_url, 0, "")
                // Sizing is skipped when either dimension is 0f, so the ratios below never divide
                // by zero; in that case the player keeps the layout params it already has.
                if (!(data.get(position).video_width == 0f || data.get(position).video_height == 0f)){
                    // The longer side is pinned to videoWidth and the shorter side is scaled by
                    // the aspect ratio. Example with videoWidth 600 and a 1920×1080 video: width
                    // 600, height 600 × (1080 / 1920) = 337.5, truncated to 337.
                    if (data.get(position).video_width>data.get(position).video_height){
                        val layoutParam= holder1.jz_video.layoutParams as RelativeLayout.LayoutParams
                        layoutParam.width=videoWidth
                        layoutParam.height = (videoWidth * (data.get(position).video_height / data.get(position).video_width)).toInt()
                        holder1.jz_video.layoutParams =layoutParam
                    }else{
                        val layoutParam= holder1.jz_video.layoutParams as RelativeLayout.LayoutParams
                        layoutParam.height=videoWidth
                        layoutParam.width = (videoWidth * (data.get(position).video_width/data.get(position).video_height  )).toInt()
                        holder1.jz_video.layoutParams =layoutParam
                    }
                }
                // The params are read after sizing, so the thumbnail is requested at the player's
                // current width and height.
                var layoutParam= holder1.jz_video.layoutParams as RelativeLayout.LayoutParams
                if (context != null) {
                    // The thumbnail goes into the player's own thumbImageView. Memory caching
                    // stays on, and DiskCacheStrategy.ALL stores both the source and the resized
                    // result on disk.
                    Glide.with(context)
                            .load(data.get(position).video_thumb)
                            .skipMemoryCache(false)
                            .override(layoutParam.width,layoutParam.height).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder1.jz_video.thumbImageView)
                }
                Glide.with(context).load(data.get(position).head).centerCrop().bitmapTransform(CropCircleTransformation(context)).into(holder1.img_head)
                if (jump) {
                    holder1.img_head.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(context, OtherCenterActivity::class.java)
                            intent.putExtra("id", data.get(position).user_id)
                            context.startActivity(intent)
                        }
                    })
                }
                holder1.tv_name.setText(data.get(position).name)
                if (data.get(position).vip==1){
                    holder1.tv_vip.visibility=View.VISIBLE
                    holder1.tv_vip_year.visibility=View.GONE
                    holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
                }else if (data.get(position).vip==2){
                    holder1.tv_vip.visibility=View.GONE
                    holder1.tv_vip_year.visibility=View.VISIBLE
                    holder1.tv_name.setTextColor(Color.parseColor("#F95643"))
                }else{
                    holder1.tv_vip.visibility=View.GONE
                    holder1.tv_vip_year.visibility=View.GONE
                    holder1.tv_name.setTextColor(Color.parseColor("#1E1E1E"))
                }
                if (data.get(position).sex==1){
                    holder1.tv_age.setBackgroundResource(R.mipmap.label_man)
                }else{
                    holder1.tv_age.setBackgroundResource(R.mipmap.label_girl)
                }
                holder1.tv_age.setText("${data.get(position).age}")
                holder1.tv_level.setText("Lv ${data.get(position).level}")
                holder1.tv_content.setText(data.get(position).content)
                holder1.tv_distance.setText("${data.get(position).dis}·${data.get(position).create_time}·${data.get(position).browse}阅读")
                holder1.tv_zan.setText("${data.get(position).zan}")
                holder1.tv_comment.setText("${data.get(position).comment_count}")

                holder1.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (listener != null) {
                            listener!!.onClick(holder1.itemView, position)
                        }
                    }

                })
                if (data.get(position).is_zan==0){
                    holder1.img_zan.setImageResource(R.mipmap.like)
                    holder1.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                }else{
                    holder1.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                    holder1.img_zan.setImageResource(R.mipmap.like_sel)
                }
                holder1.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener {
                    if (data.get(position).is_zan == 0) {
                        Load(context, mQueue, "Dongtai/dongtaiZan.do", object : UIInterface {
                            override fun success(from: String?) {
                                data.get(position).is_zan = 1
                                holder1.img_zan.setImageResource(R.mipmap.like_sel)
                                data.get(position).zan++
                                holder1.tv_zan.setText("${data.get(position).zan}")
                                holder1.tv_zan.setTextColor(Color.parseColor("#FF5B7D"))
                            }

                            override fun error(from: String?) {
                                ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                            }

                        }).post(DongtaiLikeRequest(data.get(position).id), "dongtai_like")
                    } else {
                        Load(context, mQueue, "Dongtai/dongtaiZan.do", object : UIInterface {
                            override fun success(from: String?) {
                                data.get(position).is_zan = 0
                                holder1.img_zan.setImageResource(R.mipmap.like)
                                data.get(position).zan--
                                holder1.tv_zan.setText("${data.get(position).zan}")
                                holder1.tv_zan.setTextColor(Color.parseColor("#9a9eac"))
                            }

                            override fun error(from: String?) {
                                ToastUtil.showToast(context, "error", ToastUtil.isFalse)
                            }

                        }).post(DongtaiLikeRequest(data.get(position).id), "dongtai_like")

                    }
                }

            }
            2 -> {
                // Ad rows show a name, avatar, label, text and three pictures. They have no delete
                // label, avatar tap or toggle.
                var holder1 = holder as ItemHolderAd
                holder1.tv_name.setText(data.get(position).name)
                Glide.with(context).load(data.get(position).head).centerCrop().bitmapTransform(CropCircleTransformation(context)).into(holder1.img_head)
                // Indexes 0, 1 and 2 are read unconditionally, so an ad entity needs at least
                // three URLs in img_list; with fewer, the bind throws IndexOutOfBoundsException.
                Glide.with(context).load(data.get(position).img_list.get(0)).centerCrop().bitmapTransform(CenterCrop(context)).into(holder1.img1)
                Glide.with(context).load(data.get(position).img_list.get(1)).centerCrop().bitmapTransform(CenterCrop(context)).into(holder1.img2)
                Glide.with(context).load(data.get(position).img_list.get(2)).centerCrop().bitmapTransform(CenterCrop(context)).into(holder1.img3)
                holder1.tv_label.setText(data.get(position).classify)
                holder1.tv_content.setText(data.get(position).content)

                // Each picture opens DatuActivity with the whole list and its own index, so img1,
                // img2 and img3 start at 0, 1 and 2. The URLs are copied into a new ArrayList, and
                // the Serializable cast selects the putExtra(String, Serializable) overload for
                // the "_url_list" key.
                holder1.img1.setOnClickListener {
                    var intent = Intent(context, DatuActivity::class.java)
                    var AL = ArrayList<String>()
                    AL.addAll(data.get(position).img_list)
                    intent.putExtra("position", 0)
                    intent.putExtra("_url_list", AL as Serializable)
                    context.startActivity(intent)
                }
                holder1.img2.setOnClickListener {
                    var intent = Intent(context, DatuActivity::class.java)
                    var AL = ArrayList<String>()
                    AL.addAll(data.get(position).img_list)
                    intent.putExtra("position", 1)
                    intent.putExtra("_url_list", AL as Serializable)
                    context.startActivity(intent)
                }
                holder1.img3.setOnClickListener {
                    var intent = Intent(context, DatuActivity::class.java)
                    var AL = ArrayList<String>()
                    AL.addAll(data.get(position).img_list)
                    intent.putExtra("position", 2)
                    intent.putExtra("_url_list", AL as Serializable)
                    context.startActivity(intent)
                }

                // Ad rows also forward plain row taps, with their position, to the shared
                // listener.
                holder1.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (listener != null) {
                            listener!!.onClick(holder1.itemView, position)
                        }
                    }

                })


            }
        }
    }

    /**
     * Every entry in data is one row; ads are entries in the same list, not extra rows.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    // 0: post with at most one image, 1: image grid, 2: ad, 3: video
    override fun getItemViewType(position: Int): Int {
        // is_ad is checked first, so an ad wins over any type value. Other entries split on type
        // 2: type 2 becomes a video row, and anything else is a post whose image count picks the
        // layout. Example: type 1 with three images returns 1, and type 2 with three images
        // returns 3.
        if (data.get(position).is_ad == 1) {
            return 2
        } else if (!(data.get(position).type==2)) {
            if (data.get(position).img_list.size <= 1) {
                return 0
            } else {
                return 1
            }
        } else if(data.get(position).type==2) {
            return 3
        }else{
            return -1
        }
    }
    /**
     * Callback for whole-row taps; position is the adapter index captured when the row was bound.
     */
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Null until setListener is called. Each tap checks it at that moment, so a listener set after
     * rows were bound still receives their taps.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /**
     * Holder for type 3. The player is found under R.id.img_content inside inflater_dongtai_3, the
     * same id the single-image layout uses for its ImageView, and is typed MyJZVideo here.
     */
    class ItemHolderVideo(view: View) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView
        var tv_name: TextView
        var tv_age: TextView
        var tv_level: TextView
        var tv_vip: TextView
        var tv_vip_year: TextView
        var tv_content: TextView
        var tv_distance: TextView
        var tv_delete:TextView
        var tv_zan: TextView
        var tv_comment: TextView
        var jz_video:MyJZVideo
        var img_zan: ImageView

        init {
            img_head = view.findViewById<ImageView>(R.id.img_head)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_age = view.findViewById<TextView>(R.id.tv_age)
            tv_level = view.findViewById<TextView>(R.id.tv_level)
            tv_vip = view.findViewById<TextView>(R.id.tv_vip)
            tv_vip_year = view.findViewById<TextView>(R.id.tv_vip_year)
            tv_content = view.findViewById<TextView>(R.id.tv_content)
            tv_distance = view.findViewById<TextView>(R.id.tv_distance)
            tv_delete=view.findViewById<TextView>(R.id.tv_delete)
            tv_zan = view.findViewById<TextView>(R.id.tv_zan)
            tv_comment = view.findViewById<TextView>(R.id.tv_comment)
            jz_video = view.findViewById(R.id.img_content)
            img_zan = view.findViewById(R.id.img_zan)

        }
    }
    /**
     * Holder for type 0. Every view is looked up once, when the row is inflated, and then reused
     * across binds.
     */
    class ItemHolder1(view: View) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView
        var tv_name: TextView
        var tv_age: TextView
        var tv_level: TextView
        var tv_vip: TextView
        var tv_delete:TextView
        var tv_vip_year: TextView
        var tv_content: TextView
        var tv_distance: TextView
        var tv_zan: TextView
        var tv_comment: TextView
        var img_content: ImageView
        var img_zan: ImageView

        init {
            img_head = view.findViewById<ImageView>(R.id.img_head)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_age = view.findViewById<TextView>(R.id.tv_age)
            tv_level = view.findViewById<TextView>(R.id.tv_level)
            tv_vip = view.findViewById<TextView>(R.id.tv_vip)
            tv_vip_year = view.findViewById<TextView>(R.id.tv_vip_year)
            tv_delete=view.findViewById<TextView>(R.id.tv_delete)
            tv_content = view.findViewById<TextView>(R.id.tv_content)
            tv_distance = view.findViewById<TextView>(R.id.tv_distance)
            tv_zan = view.findViewById<TextView>(R.id.tv_zan)
            tv_comment = view.findViewById<TextView>(R.id.tv_comment)
            img_content = view.findViewById(R.id.img_content)
            img_zan = view.findViewById(R.id.img_zan)

        }
    }

    /**
     * Holder for type 1. imgs lists the nine cells in reading order so onBindViewHolder can
     * address them by image index. Every cell gets width × width LayoutParams, so with imageWidth
     * 200 each cell is a 200×200 square.
     */
    class ItemHolder2(view: View, width: Int) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView
        var tv_name: TextView
        var tv_delete:TextView
        var tv_age: TextView
        var tv_level: TextView
        var tv_vip: TextView
        var tv_vip_year: TextView
        var tv_content: TextView
        var tv_distance: TextView
        var tv_zan: TextView
        var tv_comment: TextView
        var img_zan: ImageView
        var ll_1: LinearLayout
        var ll_2: LinearLayout
        var ll_3: LinearLayout
        var img_1: ImageView
        var img_2: ImageView
        var img_3: ImageView
        var img_4: ImageView
        var img_5: ImageView
        var img_6: ImageView
        var img_7: ImageView
        var img_8: ImageView
        var img_9: ImageView
        var imgs: ArrayList<ImageView>

        init {
            img_head = view.findViewById<ImageView>(R.id.img_head)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_delete=view.findViewById<TextView>(R.id.tv_delete)
            tv_age = view.findViewById<TextView>(R.id.tv_age)
            tv_level = view.findViewById<TextView>(R.id.tv_level)
            tv_vip = view.findViewById<TextView>(R.id.tv_vip)
            tv_vip_year = view.findViewById<TextView>(R.id.tv_vip_year)
            tv_content = view.findViewById<TextView>(R.id.tv_content)
            tv_distance = view.findViewById<TextView>(R.id.tv_distance)
            tv_zan = view.findViewById<TextView>(R.id.tv_zan)
            tv_comment = view.findViewById<TextView>(R.id.tv_comment)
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
            // One LayoutParams instance is shared by all nine cells, so changing its fields later
            // would resize every cell at once.
            var param = LinearLayout.LayoutParams(width, width)
            img_1.setLayoutParams(param)
            img_2.setLayoutParams(param)
            img_3.setLayoutParams(param)
            img_4.setLayoutParams(param)
            img_5.setLayoutParams(param)
            img_6.setLayoutParams(param)
            img_7.setLayoutParams(param)
            img_8.setLayoutParams(param)
            img_9.setLayoutParams(param)


        }
    }

    /**
     * Holder for type 2. It is private, unlike the other holders, and gives its three pictures
     * imageWidth squares the same way the grid holder sizes its cells.
     */
    private class ItemHolderAd(view: View, imageWidth: Int) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView
        var tv_name: TextView
        var tv_content: TextView
        var tv_label: TextView
        var img1: ImageView
        var img2: ImageView
        var img3: ImageView

        init {
            img_head = view.findViewById<ImageView>(R.id.img_head)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_content = view.findViewById<TextView>(R.id.tv_content)
            tv_label = view.findViewById<TextView>(R.id.tv_label)
            img1 = view.findViewById(R.id.img1)
            img2 = view.findViewById(R.id.img2)
            img3 = view.findViewById(R.id.img3)
            val param = LinearLayout.LayoutParams(imageWidth, imageWidth)
            img1.setLayoutParams(param)
            img2.setLayoutParams(param)
            img3.setLayoutParams(param)

        }
    }

}
