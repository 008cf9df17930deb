/*
 * Binds a list of SystemListEntity messages into RecyclerView rows that all use the
 * inflater_system1 layout. onCreateViewHolder inflates a row and caches its views in ItemHolder.
 * onBindViewHolder casts the holder back, fills it through setData and forwards row clicks to the
 * optional listener set with setListener. setData branches on status to pick a message category,
 * then on type for the heading text and on blogs_type for which content view is shown. Rows are
 * recycled, so any view a branch leaves alone keeps whatever an earlier bind put there.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.SystemListEntity
import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * context is used for layout inflation and for every Glide call. data is read by position on each
 * bind; it is held by reference, so the adapter must be notified when the list changes.
 */
class SystemListAdapter( var context: Context, var data: ArrayList<SystemListEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ItemHolder; a second holder
        // type would make this throw ClassCastException.
        var holder1 = holder as SystemListAdapter.ItemHolder
        setData(holder1,position)
        // The listener is read when the click happens, not when the row is bound, so a listener
        // set later still gets clicks; while it is null, clicks do nothing. The position passed is
        // the one captured at bind time.
        holder1.itemView.setOnClickListener {
            listener?.onClick(holder1.itemView,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent keeps the layout params from the XML, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        val view: View = LayoutInflater.from(context).inflate(R.layout.inflater_system1, parent, false)
        return ItemHolder(view)
    }

    /**
     * An empty list gives zero rows, so setData is never reached.
     */
    override fun getItemCount() = data.size


    /**
     * Stays null until setListener is called.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Each view is looked up once per holder, so binding does not repeat findViewById. The casts
     * throw if the layout lacks an id or uses a different view type. img_contet and tv_contet are
     * bound to R.id.img_content and R.id.tv_content.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView
        var tv_title: TextView
        var tv_time: TextView
        var img_contet: ImageView
        var tv_contet: TextView
        var tv_content_title: TextView
        var tv_content_content: TextView
        var tv_type: TextView

        init {
            img_head = view.findViewById<View>(R.id.img_head) as ImageView
            tv_title = view.findViewById<View>(R.id.tv_title) as TextView
            tv_time = view.findViewById<View>(R.id.tv_time) as TextView
            img_contet = view.findViewById<View>(R.id.img_content) as ImageView
            tv_contet = view.findViewById<View>(R.id.tv_content) as TextView
            tv_content_title = view.findViewById<View>(R.id.tv_content_title) as TextView
            tv_content_content = view.findViewById<View>(R.id.tv_content_content) as TextView
            tv_type = view.findViewById<View>(R.id.tv_type) as TextView
        }
    }
    //status：1 附近动态  2 商家动态  3 店铺提醒  4 交易消息
    private fun setData(holder:ItemHolder,position:Int){
        // Each branch sets the label, title, time, avatar and content views itself. For example,
        // status 3 with type 2 gives the shop-reminder label, the "order completed" title, the
        // store icon and the goods image with its name and introduction. A status outside 1 to 4
        // sets nothing, so the row keeps its recycled contents.
        when(data.get(position).status){
            1->{
                // Types 2 and 3 show the same reply label. All three branches load the sender's
                // name, the circle-cropped avatar and the creation time in the same way. Any other
                // type leaves those views as they were.
                when(data.get(position).type){
                    1->{
                        holder.tv_type.setText("附近动态·评论")
                        holder.tv_title.setText(data.get(position).send_user_name)
                        Glide.with(context).load(data.get(position).send_user_head)
                                .bitmapTransform(CropCircleTransformation(context))
                                .into(holder.img_head)
                        holder.tv_time.setText(data.get(position).create_time)
                    }
                    2->{
                        holder.tv_type.setText("附近动态·回复")
                        holder.tv_title.setText(data.get(position).send_user_name)
                        Glide.with(context).load(data.get(position).send_user_head)
                                .bitmapTransform(CropCircleTransformation(context))
                                .into(holder.img_head)
                        holder.tv_time.setText(data.get(position).create_time)
                    }
                    3->{
                        holder.tv_type.setText("附近动态·回复")
                        holder.tv_title.setText(data.get(position).send_user_name)
                        Glide.with(context).load(data.get(position).send_user_head)
                                .bitmapTransform(CropCircleTransformation(context))
                                .into(holder.img_head)
                        holder.tv_time.setText(data.get(position).create_time)
                    }
                }
                //                1 图片  2 视频 3文字
                when(data.get(position).blogs_type.toInt()){
                    1->{
                        holder.tv_contet.visibility=View.GONE
                        holder.img_contet.visibility=View.VISIBLE
                        // CenterCrop fills the thumbnail view and trims overflow instead of
                        // letting the image keep its aspect ratio.
                        Glide.with(context).load(data.get(position).blogs_img_url)
                                .bitmapTransform(CenterCrop(context))
                                .into(holder.img_contet)
                        holder.tv_content_title.setText(data.get(position).blogs_content)
                        holder.tv_content_content.setText(data.get(position).content)
                    }
                    2->{
                        holder.tv_contet.visibility=View.GONE
                        holder.img_contet.visibility=View.VISIBLE
                        // Videos show their thumbnail here, not a player.
                        Glide.with(context).load(data.get(position).blogs_video_thumb)
                                .bitmapTransform(CenterCrop(context))
                                .into(holder.img_contet)
                        holder.tv_content_title.setText(data.get(position).blogs_content)
                        holder.tv_content_content.setText(data.get(position).content)
                    }
                    3->{
                        holder.tv_contet.visibility=View.VISIBLE
                        holder.img_contet.visibility=View.GONE
                        // For text posts, blogs_content appears both in the large text block and
                        // in the content title.
                        holder.tv_contet.setText(data.get(position).blogs_content)
                        holder.tv_content_title.setText(data.get(position).blogs_content)
                        holder.tv_content_content.setText(data.get(position).content)
                    }
                }
            }
            2->{
                // Same layout rules as status 1; only the label prefix differs, and types 2 and 3
                // again share the reply label.
                when(data.get(position).type){
                    1->{
                        holder.tv_type.setText("商家动态·评论")
                        holder.tv_title.setText(data.get(position).send_user_name)
                        Glide.with(context).load(data.get(position).send_user_head)
                                .bitmapTransform(CropCircleTransformation(context))
                                .into(holder.img_head)
                        holder.tv_time.setText(data.get(position).create_time)
                    }
                    2->{
                        holder.tv_type.setText("商家动态·回复")
                        holder.tv_title.setText(data.get(position).send_user_name)
                        Glide.with(context).load(data.get(position).send_user_head)
                                .bitmapTransform(CropCircleTransformation(context))
                                .into(holder.img_head)
                        holder.tv_time.setText(data.get(position).create_time)
                    }
                    3->{
                        holder.tv_type.setText("商家动态·回复")
                        holder.tv_title.setText(data.get(position).send_user_name)
                        Glide.with(context).load(data.get(position).send_user_head)
                                .bitmapTransform(CropCircleTransformation(context))
                                .into(holder.img_head)
                        holder.tv_time.setText(data.get(position).create_time)

                    }
                }
                //                1图片  2 视频 3文字
                when(data.get(position).blogs_type.toInt()){
                    1->{
                        holder.tv_contet.visibility=View.GONE
                        holder.img_contet.visibility=View.VISIBLE
                        Glide.with(context).load(data.get(position).blogs_img_url)
                                .bitmapTransform(CenterCrop(context))
                                .into(holder.img_contet)
                        holder.tv_content_title.setText(data.get(position).blogs_content)
                        holder.tv_content_content.setText(data.get(position).content)
                    }
                    2->{
                        holder.tv_contet.visibility=View.GONE
                        holder.img_contet.visibility=View.VISIBLE
                        Glide.with(context).load(data.get(position).blogs_video_thumb)
                                .bitmapTransform(CenterCrop(context))
                                .into(holder.img_contet)
                        holder.tv_content_title.setText(data.get(position).blogs_content)
                        holder.tv_content_content.setText(data.get(position).content)
                    }
                    3->{
                        holder.tv_contet.visibility=View.VISIBLE
                        holder.img_contet.visibility=View.GONE
                        holder.tv_contet.setText(data.get(position).blogs_content)
                        holder.tv_content_title.setText(data.get(position).blogs_content)
                        holder.tv_content_content.setText(data.get(position).content)
                    }
                }

            }
            3->{
//                1 新订单 2 交易成功 3 待处理订单
                holder.tv_type.setText("店铺提醒")
                holder.tv_content_title.visibility=View.VISIBLE
                // Clearing cancels any avatar load still pending from an earlier bind of this
                // view, so a late circle-cropped image cannot replace the fixed store icon.
                Glide.clear(holder.img_head)
                holder.img_head.setImageResource(R.mipmap.system_icon_store)
                holder.tv_time.setText(data.get(position).create_time)
                // The type picks a fixed heading for new, completed or pending orders. Any other
                // value keeps the previous title.
                when(data.get(position).type){
                    1->{holder.tv_title.setText("您有新的订单")}
                    2->{holder.tv_title.setText("您有订单交易成功")}
                    3->{holder.tv_title.setText("您有一个待处理订单")}
                }

                holder.tv_contet.visibility=View.GONE
                holder.img_contet.visibility=View.VISIBLE
                // Shop reminders always show the goods image and hide the text block, whatever the
                // type.
                Glide.with(context).load(data.get(position).goods_img)
                        .bitmapTransform(CenterCrop(context))
                        .into(holder.img_contet)
                holder.tv_content_title.visibility=View.VISIBLE
                holder.tv_content_title.setText(data.get(position).goods_name)
                holder.tv_content_content.setText(data.get(position).goods_introduce)
            }
            4->{
//                1 预约成功 2 交易成功 3 退款成功 4 退款失败
                holder.tv_type.setText("交易消息")
                holder.tv_content_title.visibility=View.VISIBLE
                // Same reason as the store-reminder branch: stop a pending avatar load before
                // setting the static icon.
                Glide.clear(holder.img_head)
                holder.img_head.setImageResource(R.mipmap.system_icon_store1)
                holder.tv_contet.visibility=View.GONE
                holder.img_contet.visibility=View.VISIBLE
                Glide.with(context).load(data.get(position).goods_img)
                        .bitmapTransform(CenterCrop(context))
                        .into(holder.img_contet)
                holder.tv_time.setText(data.get(position).create_time)
                // The four types map to booking success, trade success, refund success and refund
                // failure. Other values leave the recycled title in place.
                when(data.get(position).type){
                    1->{holder.tv_title.setText("预约成功")}
                    2->{holder.tv_title.setText("交易成功")}
                    3->{holder.tv_title.setText("退款成功")}
                    4->{holder.tv_title.setText("退款失败")}
                }
                holder.tv_content_title.visibility=View.VISIBLE
                // The goods introduction becomes the body and the goods name the content title, as
                // in the shop-reminder branch.
                holder.tv_content_content.setText(data.get(position).goods_introduce)
                holder.tv_content_title.setText(data.get(position).goods_name)
            }
        }
    }
}
