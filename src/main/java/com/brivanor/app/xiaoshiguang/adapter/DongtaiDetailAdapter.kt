/*
 * Turns a list of PinglunEntity comments into rows of the inflater_pinglun layout for a
 * RecyclerView. Each row shows a circle-cropped avatar loaded through Glide, the name coloured by
 * the vip value, a sex-dependent label background behind the age, the content, distance and time,
 * and up to three reply previews. A tap on the row goes to the listener given to setListener. A
 * tap on the avatar opens OtherCenterActivity, and a tap on the reply area or the count button
 * opens PingLunActivity. data is read directly on every bind and by getItemCount, so changes to
 * the list show only after the RecyclerView is notified.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.DongtaiDetailActivity
import com.brivanor.app.xiaoshiguang.OtherCenterActivity
import com.brivanor.app.xiaoshiguang.PingLunActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.PinglunEntity
import com.brivanor.app.xiaoshiguang.tool.LogUtils

import java.util.ArrayList

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * The list passed as data is kept and read as it is, not copied, so getItemCount and every bind
 * see later changes to it; context is used both for Glide and for starting activities.
 */
class DongtaiDetailAdapter( var context: Context,  var data: ArrayList<PinglunEntity>, var activity:DongtaiDetailActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Stays null until setListener is called, and row taps are ignored while it is null.
     */
    private var listener: OnRecyclerViewItemClickListener? = null
    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }
    /**
     * Row taps are reported with the row's root view and the adapter position that was bound.
     */
    interface OnRecyclerViewItemClickListener{
        fun onClick(view: View, position: Int)
    }
    /**
     * Every row uses the same layout whatever viewType is; inflating with attachToRoot false lets
     * the RecyclerView add the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_pinglun,parent, false))

    }
    /**
     * Looks up each child view once when the holder is created, so binds avoid repeated
     * findViewById calls; every cast fails with ClassCastException if the layout gives an id a
     * different widget type.
     */
    private class ItemHolder( view: View) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView
        var tv_name: TextView
        var tv_age: TextView
        var tv_vip: TextView
        var tv_vip_year: TextView
        var tv_content: TextView
        var tv_distance: TextView
        var tv_reply1: TextView
        var tv_reply2: TextView
        var tv_reply3: TextView
        var btn_chakan: Button
        var ll_reply: LinearLayout



        /**
         * tv_reply1 to tv_reply3 and btn_chakan are read from ids with different names
         * (tv_comments1 to tv_comments3, btn_comment_chakan).
         */
        init {
            img_head =view.findViewById<View>(R.id.img_head) as ImageView

            tv_name =view.findViewById<View>(R.id.tv_name) as TextView

            tv_age =view.findViewById<View>(R.id.tv_age) as TextView

            tv_content =view.findViewById<View>(R.id.tv_content) as TextView
            tv_distance =view.findViewById<View>(R.id.tv_distance) as TextView

            tv_reply1 =view.findViewById<View>(R.id.tv_comments1) as TextView
            tv_reply2 =view.findViewById<View>(R.id.tv_comments2) as TextView
            tv_reply3 =view.findViewById<View>(R.id.tv_comments3) as TextView
            btn_chakan =view.findViewById<View>(R.id.btn_comment_chakan) as Button
            ll_reply= view.findViewById<View>(R.id.ll_reply) as LinearLayout
            tv_vip =view.findViewById<View>(R.id.tv_vip) as TextView
            tv_vip_year =view.findViewById<View>(R.id.tv_vip_year) as TextView

        }
    }
    /**
     * Every visible property and every listener is set again on each bind, because a recycled
     * holder still carries the views and listeners from whichever row it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast is safe here only because onCreateViewHolder always returns an ItemHolder.
        val holder = holder as ItemHolder
        // centerCrop and then CropCircleTransformation give a circular avatar; Glide.with(context)
        // ties the load to the lifecycle of that context.
        Glide.with(context)
                .load(data[position].head)
                .centerCrop()
                .bitmapTransform( CropCircleTransformation(context))
                .into(holder.img_head)

       holder.tv_name.setText(data[position].name)
        // Any sex value other than 1, including 0 or unknown codes, gets the label_girl
        // background.
        if(data[position].sex==1) {
            holder.tv_age.setBackgroundResource(R.mipmap.label_man)
        }else{
            holder.tv_age.setBackgroundResource(R.mipmap.label_girl)
        }
        // vip 1 shows tv_vip and vip 2 shows tv_vip_year, and both use the same highlight colour
        // on the name; every other value hides both badges and uses the plain name colour. All
        // three branches set both badges and the colour so that nothing from a recycled row is
        // left behind.
        if(data[position].vip==1) {
            holder.tv_vip.setVisibility(View.VISIBLE)
            holder.tv_vip_year.setVisibility(View.GONE)
            holder.tv_name.setTextColor(Color.parseColor("#F95643"))
        }
       else if(data[position].vip==2 ) {
            holder.tv_vip.setVisibility(View.GONE)
            holder.tv_vip_year.setVisibility(View.VISIBLE)
           holder.tv_name.setTextColor(Color.parseColor("#F95643"))
       }
        else{
           holder.tv_vip.setVisibility(View.GONE)
           holder.tv_vip_year.setVisibility(View.GONE)
           holder.tv_name.setTextColor(Color.parseColor("#1E1E1E"))
        }
        holder.tv_age.setText(data[position].age)
        holder.tv_content.setText(data[position].content)
        // Joins distance and creation time with a middle dot, for example dis "1.2km" and
        // create_time "5分钟前" give "1.2km · 5分钟前".
        holder.tv_distance.setText(data[position].dis+" · "+data[position].create_time)
        // The listener is read when the tap happens, not when the row is bound, so calling
        // setListener after binding still takes effect.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (listener != null){
                    listener!!.onClick(holder.itemView, position)
                }
            }

        })
        // position is captured when the row is bound, so the click reads data[position] as it
        // stands at tap time to get the user_id extra for OtherCenterActivity.
        holder.img_head.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent= Intent(context,OtherCenterActivity::class.java)
                intent.putExtra("id",data[position].user_id)
                context.startActivity(intent)
            }
        })

        // Everything in the reply block is hidden first, so a holder reused from a row that had
        // replies does not show its old ones before the size check below sets visibility.
        holder.ll_reply.setVisibility(View.GONE)
        holder.tv_reply1.setVisibility(View.GONE)
        holder.tv_reply2.setVisibility(View.GONE)
        holder.tv_reply3.setVisibility(View.GONE)
        holder.btn_chakan.setVisibility(View.GONE)
        // Logs the reply count on every bind, so it runs once each time a row scrolls into view.
        LogUtils.print("size:"+data[position].reply_list.size)

        // Sends the comment's fields to PingLunActivity as extras under fixed keys; the receiving
        // activity must read the same key names and types. btn_chakan reuses this handler through
        // performClick.
        holder.ll_reply.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent= Intent(context,PingLunActivity::class.java)
                intent.putExtra("id",data[position].comment_id)
                intent.putExtra("head",data[position].head)
                intent.putExtra("sex",data[position].sex)
                intent.putExtra("name",data[position].name)
                intent.putExtra("vip",data[position].vip)
                intent.putExtra("content",data[position].content)
                intent.putExtra("age",data[position].age)
                intent.putExtra("level",data[position].level)
                intent.putExtra("dis",data[position].dis)
                intent.putExtra("create_time",data[position].create_time)
                context.startActivity(intent)
            }
        })
        // Show up to three replies: the replier's name in a dark color, the rest in grey
        when(data[position].reply_list.size){
            // With no replies the whole reply container stays hidden, so there is nothing to tap
            // to open PingLunActivity from this row.
            0->{
                holder.ll_reply.setVisibility(View.GONE)
                holder.tv_reply1.setVisibility(View.GONE)
                holder.tv_reply2.setVisibility(View.GONE)
                holder.tv_reply3.setVisibility(View.GONE)
                holder.btn_chakan.setVisibility(View.GONE)
            }
            // One reply: only the first preview line is shown, and the count button stays hidden.
            1->{
                holder.ll_reply.setVisibility(View.VISIBLE)
                holder.tv_reply1.setVisibility(View.VISIBLE)
                holder.tv_reply2.setVisibility(View.GONE)
                holder.tv_reply3.setVisibility(View.GONE)
                holder.btn_chakan.setVisibility(View.GONE)
                // appoint_user_id is compared with the string "0" to choose the format: an equal
                // value gives "name:content", and any other value adds "@appoint_user_name:"
                // before the content.
                if(data[position].reply_list[0].appoint_user_id.equals("0")){
                    holder.tv_reply1.setText(data[position].reply_list[0].name+":"+data[position].reply_list[0].reply_content)
                    // The span builder is made from the text just set on the view, so the span
                    // ranges below are counted against exactly that string.
                    var style = SpannableStringBuilder(holder.tv_reply1.text.toString())
                    // The dark span covers just "name:". For example, name "ab" and content "hi"
                    // give "ab:hi", with dark on 0..3 and grey on 3..5. SPAN_EXCLUSIVE_EXCLUSIVE
                    // stops either colour from spreading to text inserted at its edges.
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[0].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[0].name+":").length, holder.tv_reply1.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply1.setText(style);
                }else{
                    // In the addressed form the string is name, ":@", appoint_user_name, ":" and
                    // then the content.
                    holder.tv_reply1.setText(data[position].reply_list[0].name+":@"+data[position].reply_list[0].appoint_user_name+":"+data[position].reply_list[0].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply1.text.toString())
                    // Only "name:" is dark here as well, so "@appoint_user_name:" falls inside the
                    // grey span. For example, "ab:@cd:hi" has dark on 0..3 and grey on 3..9.
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[0].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[0].name+":").length, holder.tv_reply1.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply1.setText(style);
                }
            }
            // Two replies: the first two lines are filled in the same way as the one-reply case
            // and the third line stays hidden.
            2->{
                holder.ll_reply.setVisibility(View.VISIBLE)
                holder.tv_reply1.setVisibility(View.VISIBLE)
                holder.tv_reply2.setVisibility(View.VISIBLE)
                holder.tv_reply3.setVisibility(View.GONE)
                holder.btn_chakan.setVisibility(View.GONE)
                if(data[position].reply_list[0].appoint_user_id.equals("0")){
                    holder.tv_reply1.setText(data[position].reply_list[0].name+":"+data[position].reply_list[0].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply1.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[0].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[0].name+":").length, holder.tv_reply1.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply1.setText(style);
                }else{
                    holder.tv_reply1.setText(data[position].reply_list[0].name+":@"+data[position].reply_list[0].appoint_user_name+":"+data[position].reply_list[0].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply1.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[0].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[0].name+":").length, holder.tv_reply1.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply1.setText(style);
                }
                // The second reply uses the same format choice and colour ranges as the first, but
                // on reply_list[1] and tv_reply2.
                if(data[position].reply_list[1].appoint_user_id.equals("0")){
                    holder.tv_reply2.setText(data[position].reply_list[1].name+":"+data[position].reply_list[1].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply2.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[1].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[1].name+":").length, holder.tv_reply2.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply2.setText(style);
                }else{
                    holder.tv_reply2.setText(data[position].reply_list[1].name+":@"+data[position].reply_list[1].appoint_user_name+":"+data[position].reply_list[1].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply2.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[1].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[1].name+":").length, holder.tv_reply2.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply2.setText(style);
                }
            }
            else->{
                // Reached when reply_list has three or more entries; only indexes 0 to 2 are
                // displayed and any further entries are ignored.
                holder.ll_reply.setVisibility(View.VISIBLE)
                holder.tv_reply1.setVisibility(View.VISIBLE)
                holder.tv_reply2.setVisibility(View.VISIBLE)
                holder.tv_reply3.setVisibility(View.VISIBLE)
                if(data[position].reply_list[0].appoint_user_id.equals("0")){
                    holder.tv_reply1.setText(data[position].reply_list[0].name+":"+data[position].reply_list[0].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply1.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[0].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[0].name+":").length, holder.tv_reply1.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply1.setText(style);
                }else{
                    holder.tv_reply1.setText(data[position].reply_list[0].name+":@"+data[position].reply_list[0].appoint_user_name+":"+data[position].reply_list[0].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply1.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[0].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[0].name+":").length, holder.tv_reply1.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply1.setText(style);
                }



                if(data[position].reply_list[1].appoint_user_id.equals("0")){
                    holder.tv_reply2.setText(data[position].reply_list[1].name+":"+data[position].reply_list[1].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply2.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[1].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[1].name+":").length, holder.tv_reply2.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply2.setText(style);
                }else{
                    holder.tv_reply2.setText(data[position].reply_list[1].name+":@"+data[position].reply_list[1].appoint_user_name+":"+data[position].reply_list[1].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply2.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[1].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[1].name+":").length, holder.tv_reply2.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply2.setText(style);
                }



                // Same handling again for the third preview line, from reply_list[2].
                if(data[position].reply_list[2].appoint_user_id.equals("0")){
                    holder.tv_reply3.setText(data[position].reply_list[2].name+":"+data[position].reply_list[2].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply3.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[2].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[2].name+":").length, holder.tv_reply3.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply3.setText(style);
                }else{
                    holder.tv_reply3.setText(data[position].reply_list[2].name+":@"+data[position].reply_list[2].appoint_user_name+":"+data[position].reply_list[2].reply_content)
                    var style = SpannableStringBuilder(holder.tv_reply3.text.toString())
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#3c3d3d")), 0, (data[position].reply_list[2].name+":").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), (data[position].reply_list[2].name+":").length, holder.tv_reply3.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_reply3.setText(style);
                }

                // The button depends on reply_num, not on reply_list.size. For example, reply_num
                // 7 with three listed replies shows the button with the total of 7, while
                // reply_num 3 hides it.
                if(data[position].reply_num>3) {
                    holder.btn_chakan.setVisibility(View.VISIBLE)
                    holder.btn_chakan.setText("共"+data[position].reply_num+"条评论>")
                    // Tapping the button calls performClick on ll_reply, so the button and the
                    // reply area open PingLunActivity in exactly the same way.
                    holder.btn_chakan.setOnClickListener { holder.ll_reply.performClick() }
                }else{
                    holder.btn_chakan.setVisibility(View.GONE)
                }
            }
        }




    }

    /**
     * The row count is the current size of the shared list; it is read again whenever the
     * RecyclerView asks.
     */
    override fun getItemCount(): Int {
        return data.size
    }


}
