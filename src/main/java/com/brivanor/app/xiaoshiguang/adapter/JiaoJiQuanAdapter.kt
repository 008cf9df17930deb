/*
 * Binds a list of JiaoJiQuanEntity entries to a RecyclerView using three row kinds, chosen by
 * getItemViewType: at most one image, a grid of up to nine images, or a video player.
 * onBindViewHolder rebuilds each row from its entity every time it runs. That includes the
 * tappable zan_list names and the comment rows drawn with NoLineClickSpan. So the entity fields
 * (is_zan, show_caozuo, zan_list, comment_list) hold the row's state, and the views only mirror
 * them. Like and delete taps send HttpRequest calls through mQueue to Constants.POSTJIAOJIQUAN;
 * their success listeners edit data and then redraw through liv, and their error listeners are
 * empty. Comment taps go to fragment.commet, while avatar and name taps open FriendInfo2Activity.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brivanor.app.xiaoshiguang.DatuActivity
import com.brivanor.app.xiaoshiguang.FriendInfo2Activity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.fragment.JJQFragment
import com.brivanor.app.xiaoshiguang.htttp.HttpRequest
import com.brivanor.app.xiaoshiguang.htttp.OnSuccessListener
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.htttp.entity.ZanListEntity
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.Constants
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyJZVideo
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.io.Serializable

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * 交际圈适配器
 *
 */
class JiaoJiQuanAdapter(var context:Context,var data:ArrayList<JiaoJiQuanEntity>,var imageWidth:Int,var videoWidth:Int,var mQueue:RequestQueue,var liv: NiuRecycleView,var haveMore:Boolean,var fragment:JJQFragment):RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    /**
     * haveMore is the value every options-panel click passes to liv.notifyLoadMoreSuccessful. The
     * owner should call this whenever its paging state changes; otherwise those clicks keep
     * passing the value given to the constructor.
     */
    fun setMore(more :Boolean){
        this.haveMore = more
    }

    /**
     * Returns the flag as last set by the constructor or by setMore.
     */
    fun getMore():Boolean{
        return haveMore
    }

    /**
     * Maps the codes from getItemViewType to layouts: 0 inflates inflater_jiaojiquan1 into an
     * ItemHolder, 1 inflates inflater_jiaojiquan2 into an ItemHolder2 (which also receives
     * imageWidth to size its cells), and 2 inflates inflater_jiaojiquan3 into an ItemHolder3. Any
     * other code throws, so adding a row kind needs a branch here, in getItemViewType and in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder:RecyclerView.ViewHolder
            when(viewType){
                0 -> holder = ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_jiaojiquan1,parent,false))
                1 -> holder = ItemHolder2(LayoutInflater.from(parent.context).inflate(R.layout.inflater_jiaojiquan2,parent,false),imageWidth)
                2 -> holder = ItemHolder3(LayoutInflater.from(parent.context).inflate(R.layout.inflater_jiaojiquan3,parent,false))
                else -> throw NullPointerException()
            }

        return holder
    }

    /**
     * Entries whose type is 2 become video rows (code 2), whatever their images. Every other entry
     * is split by image count. For example, an entry with type 1 and four images gives 1, and one
     * with an empty img_list gives 0, whose binding then hides the image view.
     */
    override fun getItemViewType(position: Int): Int {
        if(data[position].type==2){
            return if(data[position].type==2){
                 2
            }else{
                -1
            }
        }else{
            // The boundary is at one image: exactly one image stays in the single-image layout,
            // and two or more move to the grid.
            return if(data[position].img_list.size<=1){
                0
            }else{
                1
            }
        }
    }

    /**
     * Each branch rebuilds the whole row from data[position]: texts, media, like label and
     * handler, the zan_list line, comment rows, options panel and delete button. Listeners are set
     * again on every bind, replacing those of the item the recycled holder showed before. They
     * capture this position and read data[position] when clicked. Clicks change the entity first
     * and then redraw the list, so later binds pick up the change.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)){
            0 ->{
                val holder = holder as ItemHolder
                // CropCircleTransformation makes Glide draw the avatar cropped to a circle.
                // Tapping it opens FriendInfo2Activity with the author's user_id under the "id"
                // extra, the same intent NoLineClickSpan builds for tapped names.
                Glide.with(context).load(data[position].head).bitmapTransform(CropCircleTransformation(context)).into(holder.img_head)
                holder.img_head.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val intent2 = Intent(context,FriendInfo2Activity::class.java)
                        intent2.putExtra("id",data[position].user_id)
                        context.startActivity(intent2)
                    }

                })
                holder.tv_name.text = data[position].name
                holder.tv_time.text = data[position].create_time
                holder.tv_content.text = data[position].content
                // img_content is shown only for exactly one image; an empty img_list, which also
                // maps to view type 0, sets it GONE. Visibility is set in both branches because a
                // recycled holder would otherwise keep the previous row's state.
                if (data[position].img_list.size == 1){
                    holder.img_content.visibility = View.VISIBLE
                    Glide.with(context).load(data[position].img_list[0]).centerCrop().into(holder.img_content)
                    holder.img_content.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent = Intent(context, DatuActivity::class.java)
                            // The URLs are copied into a new ArrayList, which is Serializable, for
                            // the "_url_list" extra. "position" is 0 because this is the only
                            // image; grid cells pass their own index instead.
                            var urls = ArrayList<String>()
                            urls.addAll(data[position].img_list)
                            intent.putExtra("position",0)
                            intent.putExtra("_url_list",urls as Serializable)
                            context.startActivity(intent)
                        }

                    })

                }else{
                    holder.img_content.visibility = View.GONE
                }
                // ll_zancomment is hidden only when both zan_list and comment_list are empty; a
                // single entry in either list shows the block.
                if (data[position].zan_list.size == 0 && data[position].comment_list.size ==0){
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.GONE
                }else{
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                }
                // The options panel follows show_caozuo on the entity, so a panel that was opened
                // is shown again when the row is scrolled away and bound again.
                if (data[position].show_caozuo){
                    holder.rl_caozuo.visibility = View.VISIBLE
                }else{
                    holder.rl_caozuo.visibility = View.GONE
                }
                // If rl_caozuo is hidden, the click sets show_caozuo, calls
                // liv.notifyLoadMoreSuccessful(haveMore), then starts the scale animation and
                // makes the panel visible directly. If it is shown, the click only clears the flag
                // and makes the same call.
                holder.img_caozuo.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        if (holder.rl_caozuo.visibility == View.GONE){
                            data[position].show_caozuo = true
                            liv.notifyLoadMoreSuccessful(haveMore)
                            holder.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(0.toDouble(),1.toDouble(),1.toDouble(),1.toDouble(),1f,1f,100))
                            holder.rl_caozuo.visibility = View.VISIBLE
                        }else{
                            // The panel is not hidden here; the bind code sets it GONE the next
                            // time it runs for this row with show_caozuo false.
                            data[position].show_caozuo = false
                            liv.notifyLoadMoreSuccessful(haveMore)

                        }
                    }

                })
                // The ll_comment view here is the tap target in the item layout, found by id, not
                // holder.ll_comment, which is the comments container. The call passes "0" and an
                // empty name, whereas tapping an existing comment passes that comment's user_id
                // and name.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        fragment.commet(data[position].article_id,"0","",data[position],position)

                    }

                })


                // When is_zan is 1, the label reads "取消" and a click sends action "13001".
                // Otherwise the label reads "赞" and a click sends "12001". Both send article_id
                // through mQueue to Constants.POSTJIAOJIQUAN. Their error listeners are empty, so
                // a failed request changes neither the entity nor the row.
                if (data[position].is_zan == 1){//用户已赞
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).text = "取消"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val url = Constants.POSTJIAOJIQUAN
                            val hashMap = HashMap<String,String>()
                            hashMap.put("action","13001")
                            hashMap.put("article_id",data[position].article_id)
                            val httpRequest = HttpRequest(mQueue,url,hashMap,listener = object : OnSuccessListener{
                                override fun onSuccess(obj: Any?) {
                                    // On success, the first zan_list entry whose user_id equals
                                    // Constants.USER_ID is removed and is_zan is set to 0, without
                                    // reading the response. notifyDataSetChanged then rebinds,
                                    // which switches the label and the handler.
                                    data[position].zan_list.remove(data[position].zan_list.find({t -> t.user_id.equals(Constants.USER_ID)}))
                                    data[position].is_zan = 0
                                    liv.notifyDataSetChanged()
                                }

                            },errorlistener = Response.ErrorListener {  })
                            httpRequest.executeRequest()
                        }

                    })
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).text = "赞"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val url = Constants.POSTJIAOJIQUAN
                            val hashMap = HashMap<String,String>()
                            hashMap.put("action","12001")
                            hashMap.put("article_id",data[position].article_id)
                            // The lambda does nothing when obj is null. Otherwise fastjson parses
                            // the response string into ZanListEntity, and zan_list is cleared and
                            // refilled from response.data.zan_list. So the server's list replaces
                            // the local one instead of the current user being appended.
                            val httpRequest = HttpRequest(mQueue,url,hashMap,listener = OnSuccessListener { obj -> obj?.let {
                                    val response = JSON.parseObject(obj.toString(), ZanListEntity::class.java)
                                data[position].zan_list.clear()
                                    data[position].is_zan = 1
                                    data[position].zan_list.addAll(response.data.zan_list)
                                    liv.notifyDataSetChanged()
                            }  },errorlistener = Response.ErrorListener {  })
                            httpRequest.executeRequest()

                        }

                    })
                }
                // Builds "♡ " followed by every zan_list name with a comma after each, then drops
                // the last character to remove the trailing comma. For names "ab" and "cde" the
                // text is "♡ ab,cde", 8 characters long.
                val strBuilder:StringBuilder = StringBuilder()
                if (data[position].zan_list.size>0){
                    holder.tv_zan_list.setVisibility(View.VISIBLE)
                    strBuilder.append("♡ ")
                    for (a in 0..data[position].zan_list.size-1){
                        strBuilder.append(data[position].zan_list[a].name+",")
                    }
                    holder.tv_zan_list.text = strBuilder.toString().subSequence(0,strBuilder.toString().length-1)
                    val sequence = holder.tv_zan_list.text.toString()
                    val spStr = SpannableString(sequence)
                    // Span offsets start at 2, after the heart and the space, and move on by the
                    // name's length plus 1 for the comma. In "♡ ab,cde", "ab" gets [2,4), positon
                    // becomes 5, and "cde" gets [5,8). This loop and the join above must change
                    // together, or the spans will cover the wrong characters.
                    var positon = 2
                    for (a in 0..data[position].zan_list.size-1){
                        // Each span stores the user_id of the name it covers, so tapping a name
                        // opens that user. The flag SPAN_INCLUSIVE_EXCLUSIVE matters only if text
                        // is inserted at a span edge, and this spannable is never edited after it
                        // is built.
                        spStr.setSpan(NoLineClickSpan("#576b95",data[position].zan_list[a].user_id,context),positon,0+positon+data[position].zan_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        positon = positon+data[position].zan_list[a].name.length+1
                    }
                    // LinkMovementMethod routes taps to the ClickableSpans; without it the names
                    // are coloured but do nothing. The TextView's text is then replaced by the
                    // spanned copy of the same string.
                    holder.tv_zan_list.setMovementMethod(LinkMovementMethod.getInstance())
                    holder.tv_zan_list.text = spStr
                }else{
                    holder.tv_zan_list.visibility = View.GONE
                }
                // Clears the comment rows left by the item this holder showed before; without it,
                // comments would pile up on recycled rows.
                holder.ll_comment.removeAllViews()
                // view_pad shows only when the row has both zan_list and comment_list entries,
                // sitting between the two blocks.
                if (data[position].zan_list.size>0&&data[position].comment_list.size>0){
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.GONE
                }
                if (data[position].comment_list.size>0){
                    for (a in 0..data[position].comment_list.size-1){
                        // Each comment inflates its own inflater_jjq_comment view without
                        // attaching it; addView below appends it, so the rows follow comment_list
                        // order.
                        val v = LayoutInflater.from(context).inflate(R.layout.inflater_jjq_comment,holder.ll_comment,false)
                        val tv = v.findViewById<TextView>(R.id.tv_content)
                        // When appoint_user_id equals "0", the text is "name:content" with one
                        // span over the name. Any other value gives "name 回复
                        // appoint_user_name:content" with two spans.
                        if (data[position].comment_list[a].appoint_user_id.equals("0")){
                            tv.setText(data[position].comment_list[a].name+":"+data[position].comment_list[a].content)
                            val sequence = tv.text.toString()
                            val spStr = SpannableString(sequence)
                            // The span covers only the author's name. In "abc:hi" it is [0,3), so
                            // the colon and the content are not clickable.
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].user_id,context),0,0+data[position].comment_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }else{
                            tv.setText(data[position].comment_list[a].name+" 回复 "+data[position].comment_list[a].appoint_user_name+":"+data[position].comment_list[a].content)
                            val sequence = tv.text.toString()
                            val spStr = SpannableString(sequence)
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].user_id,context),0,0+data[position].comment_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            // The second span starts after the name and the 4-character " 回复 "
                            // separator (space, two characters, space). With a name of length 2
                            // and an appoint_user_name of length 3, the spans are [0,2) and [6,9),
                            // and ":" sits at index 9.
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].appoint_user_id,context),4+data[position].comment_list[a].name.length,4+data[position].comment_list[a].name.length+data[position].comment_list[a].appoint_user_name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }
                        // Tapping a comment view calls fragment.commet with this comment's user_id
                        // and name, along with the article, the entity and the position. The
                        // row-level comment button passes "0" and an empty name instead.
                        tv.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(p0: View?) {
                                LogUtils.print("click")
                                fragment.commet(data[position].article_id,data[position].comment_list[a].user_id,data[position].comment_list[a].name,data[position],position)
                            }

                        })
                        holder.ll_comment.addView(v)
                    }
                }
                // The delete control is visible only when is_self is 1. Otherwise it is INVISIBLE,
                // which keeps its layout space so nearby views do not shift.
                if (data[position].is_self == 1){
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
                }
                // The click sends action "14001" with article_id. On success, the entry at the
                // captured position is removed from data and the list is redrawn; on error the
                // entry stays.
                holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        val url = Constants.POSTJIAOJIQUAN
                        val hashMap = HashMap<String,String>()
                        hashMap.put("action","14001")
                        hashMap.put("article_id",data[position].article_id)
                        val httpRequest = HttpRequest(mQueue,url,hashMap,listener = object : OnSuccessListener{
                            override fun onSuccess(obj: Any?) {
                                data.removeAt(position)
                                liv!!.notifyDataSetChanged()
                            }

                        },errorlistener = Response.ErrorListener {  } )
                        httpRequest.executeRequest()

                    }

                })

            }
            // Grid row for two or more images. The avatar, texts, like handling, zan_list line,
            // comments, options panel and delete work as in the single-image row; only the image
            // area differs.
            1 -> {
                val holder = holder as ItemHolder2
                Glide.with(context).load(data[position].head).bitmapTransform(CropCircleTransformation(context)).into(holder.img_head)
                holder.img_head.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val intent2 = Intent(context,FriendInfo2Activity::class.java)
                        intent2.putExtra("id",data[position].user_id)
                        context.startActivity(intent2)
                    }

                })
                holder.tv_name.setText(data[position].name)
                holder.tv_time.setText(data[position].create_time)
                holder.tv_content.setText(data[position].content)
                // Rows hold three cells each. Up to 3 images show ll_1, 4 to 6 show ll_1 and ll_2,
                // and 7 or more show all three rows. For example, 5 images show two rows.
                if (data[position].img_list.size<=3){
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.GONE
                    holder.ll_3.visibility = View.GONE
                }else if(data[position].img_list.size<=6){
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.VISIBLE
                    holder.ll_3.visibility = View.GONE
                }else{
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.VISIBLE
                    holder.ll_3.visibility = View.VISIBLE
                }
                // All nine cells are first made INVISIBLE, and then the first img_list.size cells
                // are loaded and shown. INVISIBLE keeps an empty cell's width. With 5 images, the
                // sixth cell stays blank in the second row and the shown cells keep their columns.
                for (a in 0..8){
                    holder.imgs[a].visibility = View.INVISIBLE
                }
                    for (a in 0..data[position].img_list.size-1){
                        Glide.with(context).load(data[position].img_list[a]).centerCrop().into(holder.imgs[a])!!
                        holder.imgs[a].visibility = View.VISIBLE
                        holder.imgs[a].setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                val intent = Intent(context, DatuActivity::class.java)
                                var urls = ArrayList<String>()
                                urls.addAll(data[position].img_list)
                                // The tapped cell's index a goes in as "position", together with a
                                // copy of the full URL list, so the same list serves every cell.
                                intent.putExtra("position",a)
                                intent.putExtra("_url_list",urls as Serializable)
                                context.startActivity(intent)
                            }

                        })
                    }

                if (data[position].is_zan == 1){//用户已赞
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).text = "取消"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val url = Constants.POSTJIAOJIQUAN
                            val hashMap = HashMap<String,String>()
                            hashMap.put("action","13001")
                            hashMap.put("article_id",data[position].article_id)
                            val httpRequest = HttpRequest(mQueue,url,hashMap,listener = object : OnSuccessListener{
                                override fun onSuccess(obj: Any?) {
                                    data[position].zan_list.remove(data[position].zan_list.find({t -> t.user_id.equals(Constants.USER_ID)}))
                                    data[position].is_zan = 0
                                    liv.notifyDataSetChanged()
                                }

                            },errorlistener = Response.ErrorListener {  })
                            httpRequest.executeRequest()
                        }

                    })
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).text = "赞"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val url = Constants.POSTJIAOJIQUAN
                            val hashMap = HashMap<String,String>()
                            hashMap.put("action","12001")
                            hashMap.put("article_id",data[position].article_id)
                            val httpRequest = HttpRequest(mQueue,url,hashMap,listener = object : OnSuccessListener{
                                override fun onSuccess(obj: Any?) {
                                    // This success handler is an object expression with the same
                                    // null check as the lambda form used in the other rows; it
                                    // parses and replaces zan_list the same way.
                                    obj?.let {
                                        val response = JSON.parseObject(obj.toString(),ZanListEntity::class.java)
                                        data[position].zan_list.clear()
                                        data[position].is_zan = 1
                                        data[position].zan_list.addAll(response.data.zan_list)
                                        liv.notifyDataSetChanged()
                                    }

                                }

                            },errorlistener = Response.ErrorListener {  })
                            httpRequest.executeRequest()
                        }

                    })
                }
                if (data[position].zan_list.size == 0 && data[position].comment_list.size ==0){
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.GONE
                }else{
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                }
                if (data[position].show_caozuo){
                    holder.rl_caozuo.visibility = View.VISIBLE
                }else{
                    holder.rl_caozuo.visibility = View.GONE
                }
                val strBuilder:StringBuilder = StringBuilder()
                if (data[position].zan_list.size>0){
                    holder.tv_zan_list.setVisibility(View.VISIBLE)
                    strBuilder.append("♡ ")
                    for (a in 0..data[position].zan_list.size-1){
                        strBuilder.append(data[position].zan_list[a].name+",")
                    }
                    holder.tv_zan_list.text = strBuilder.toString().subSequence(0,strBuilder.toString().length-1)
                    val sequence = holder.tv_zan_list.text.toString()
                    val spStr = SpannableString(sequence)
                    var positon = 2
                    for (a in 0..data[position].zan_list.size-1){
                        spStr.setSpan(NoLineClickSpan("#576b95",data[position].zan_list[a].user_id,context),positon,0+positon+data[position].zan_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        positon = positon+data[position].zan_list[a].name.length+1
                    }
                    holder.tv_zan_list.setMovementMethod(LinkMovementMethod.getInstance())
                    holder.tv_zan_list.text = spStr
                }else{
                    holder.tv_zan_list.visibility = View.GONE
                }
                holder.ll_comment.removeAllViews()
                if (data[position].zan_list.size>0&&data[position].comment_list.size>0){
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.GONE
                }
                if (data[position].comment_list.size>0){
                    for (a in 0..data[position].comment_list.size-1){
                        val v = LayoutInflater.from(context).inflate(R.layout.inflater_jjq_comment,holder.ll_comment,false)
                        val tv = v.findViewById<TextView>(R.id.tv_content)
                        if (data[position].comment_list[a].appoint_user_id.equals("0")){
                            tv.setText(data[position].comment_list[a].name+":"+data[position].comment_list[a].content)
                            val sequence = tv.text.toString()
                            val spStr = SpannableString(sequence)
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].user_id,context),0,0+data[position].comment_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }else{
                            tv.setText(data[position].comment_list[a].name+" 回复 "+data[position].comment_list[a].appoint_user_name+":"+data[position].comment_list[a].content)
                            val sequence = tv.text.toString()
                            val spStr = SpannableString(sequence)
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].user_id,context),0,0+data[position].comment_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].appoint_user_id,context),4+data[position].comment_list[a].name.length,4+data[position].comment_list[a].name.length+data[position].comment_list[a].appoint_user_name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }
                        tv.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(p0: View?) {
                                LogUtils.print("click")
                                fragment.commet(data[position].article_id,data[position].comment_list[a].user_id,data[position].comment_list[a].name,data[position],position)
                            }

                        })
                        holder.ll_comment.addView(v)
                    }
                }
                if (data[position].is_self == 1){
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
                }
                holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        val url = Constants.POSTJIAOJIQUAN
                        val hashMap = HashMap<String,String>()
                        hashMap.put("action","14001")
                        hashMap.put("article_id",data[position].article_id)
                        val httpRequest = HttpRequest(mQueue,url,hashMap,listener = object : OnSuccessListener{
                            override fun onSuccess(obj: Any?) {
                                data.removeAt(position)
                                liv!!.notifyDataSetChanged()
                            }

                        },errorlistener = Response.ErrorListener {  } )
                        httpRequest.executeRequest()
                    }

                })
                holder.itemView.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        fragment.commet(data[position].article_id,"0","",data[position],position)

                    }

                })
                // show_caozuo is applied to rl_caozuo a second time here. Nothing between the two
                // checks changes the flag, so both give the same result.
                if (data[position].show_caozuo){
                    holder.rl_caozuo.visibility = View.VISIBLE
                }else{
                    holder.rl_caozuo.visibility = View.GONE
                }
                holder.img_caozuo.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (holder.rl_caozuo.visibility == View.GONE){
                            data[position].show_caozuo = true
                            liv.notifyLoadMoreSuccessful(haveMore)
                            holder.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(0.toDouble(),1.toDouble(),1.toDouble(),1.toDouble(),1f,1f,100))
                            holder.rl_caozuo.visibility = View.VISIBLE
                        }else{
                            data[position].show_caozuo = false
                            liv.notifyLoadMoreSuccessful(haveMore)

                        }
                    }

                })
            }
            // Video row: author, like, zan_list, comment, options panel and delete are handled as
            // in the image rows, with a MyJZVideo player set up from video_url in place of images.
            2 -> {
                val holder = holder as ItemHolder3
                Glide.with(context).load(data[position].head).bitmapTransform(CropCircleTransformation(context)).into(holder.img_head)
                holder.img_head.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val intent2 = Intent(context,FriendInfo2Activity::class.java)
                        intent2.putExtra("id",data[position].user_id)
                        context.startActivity(intent2)
                    }

                })
                holder.tv_name.text = data[position].name
                holder.tv_time.text = data[position].create_time
                holder.tv_content.text = data[position].content
                holder.jz_video.setUp(data[position].video_url,0,"")

                // The player is resized only when both video_width and video_height are non-zero;
                // otherwise its layout params are left as they are. A video wider than it is tall
                // gets width videoWidth and a proportional height; any other, square included,
                // gets height videoWidth and a proportional width. With videoWidth 600, a
                // 1920×1080 video gives 600×337 and a 1080×1920 video gives 337×600, because toInt
                // truncates 337.5.
                if (data[position].video_width != 0f && data[position].video_height != 0f){
                    if (data[position].video_width > data[position].video_height){
                        val layoutParams = holder.jz_video.getLayoutParams() as RelativeLayout.LayoutParams
                        layoutParams.width = videoWidth
                        layoutParams.height = (data[position].video_height/data[position].video_width*videoWidth).toInt()
                        holder.jz_video.setLayoutParams(layoutParams)
                    }else{
                        val layoutParams = holder.jz_video.getLayoutParams() as RelativeLayout.LayoutParams
                        layoutParams.height = videoWidth
                        layoutParams.width = (data[position].video_width/data[position].video_height*videoWidth).toInt()
                        holder.jz_video.setLayoutParams(layoutParams)
                    }
                }
                // The thumbnail is requested at the player's layout size through override,
                // centre-cropped and with DiskCacheStrategy.ALL, into the player's thumbImageView.
                val layoutParams = holder.jz_video.getLayoutParams() as RelativeLayout.LayoutParams
                if (context != null){
                    Glide.with(context).load(data[position].video_thumb).skipMemoryCache(false).override(layoutParams.width,layoutParams.height).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.jz_video.thumbImageView)
                }
                if (data[position].zan_list.size == 0 && data[position].comment_list.size ==0){
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.GONE
                }else{
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                }
                if (data[position].show_caozuo){
                    holder.rl_caozuo.visibility = View.VISIBLE
                }else{
                    holder.rl_caozuo.visibility = View.GONE
                }
                holder.img_caozuo.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        if (holder.rl_caozuo.visibility == View.GONE){
                            data[position].show_caozuo = true
                            liv.notifyLoadMoreSuccessful(haveMore)
                            holder.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(0.toDouble(),1.toDouble(),1.toDouble(),1.toDouble(),1f,1f,100))
                            holder.rl_caozuo.visibility = View.VISIBLE
                        }else{
                            data[position].show_caozuo = false
                            liv.notifyLoadMoreSuccessful(haveMore)


                        }
                    }


                })
                holder.itemView.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        fragment.commet(data[position].article_id,"0","",data[position],position)

                    }

                })


                if (data[position].is_zan == 1){//用户已赞
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).text = "取消"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val url = Constants.POSTJIAOJIQUAN
                            val hashMap = HashMap<String,String>()
                            hashMap.put("action","13001")
                            hashMap.put("article_id",data[position].article_id)
                            val httpRequest = HttpRequest(mQueue,url,hashMap,listener = object : OnSuccessListener{
                                override fun onSuccess(obj: Any?) {
                                    data[position].zan_list.remove(data[position].zan_list.find({t -> t.user_id.equals(Constants.USER_ID)}))
                                    data[position].is_zan = 0
                                    liv.notifyDataSetChanged()
                                }

                            },errorlistener = Response.ErrorListener {  })
                            httpRequest.executeRequest()
                        }

                    })
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).text = "赞"
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            val url = Constants.POSTJIAOJIQUAN
                            val hashMap = HashMap<String,String>()
                            hashMap.put("action","12001")
                            hashMap.put("article_id",data[position].article_id)
                            val httpRequest = HttpRequest(mQueue,url,hashMap,listener = OnSuccessListener { obj -> obj?.let {
                                val response = JSON.parseObject(obj.toString(), ZanListEntity::class.java)
                                data[position].zan_list.clear()
                                data[position].is_zan = 1
                                data[position].zan_list.addAll(response.data.zan_list)
                                liv.notifyDataSetChanged()

                            }  },errorlistener = Response.ErrorListener {  })
                            httpRequest.executeRequest()

                        }

                    })
                }
                val strBuilder:StringBuilder = StringBuilder()
                if (data[position].zan_list.size>0){
                    holder.tv_zan_list.setVisibility(View.VISIBLE)
                    strBuilder.append("♡ ")
                    for (a in 0..data[position].zan_list.size-1){
                        strBuilder.append(data[position].zan_list[a].name+",")
                    }
                    holder.tv_zan_list.text = strBuilder.toString().subSequence(0,strBuilder.toString().length-1)
                    val sequence = holder.tv_zan_list.text.toString()
                    val spStr = SpannableString(sequence)
                    var positon = 2
                    for (a in 0..data[position].zan_list.size-1){
                        spStr.setSpan(NoLineClickSpan("#576b95",data[position].zan_list[a].user_id,context),positon,0+positon+data[position].zan_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        positon = positon+data[position].zan_list[a].name.length+1
                    }
                    holder.tv_zan_list.setMovementMethod(LinkMovementMethod.getInstance())
                    holder.tv_zan_list.text = spStr
                }else{
                    holder.tv_zan_list.visibility = View.GONE
                }
                holder.ll_comment.removeAllViews()
                if (data[position].zan_list.size>0&&data[position].comment_list.size>0){
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.GONE
                }
                if (data[position].comment_list.size>0){
                    for (a in 0..data[position].comment_list.size-1){
                        val v = LayoutInflater.from(context).inflate(R.layout.inflater_jjq_comment,holder.ll_comment,false)
                        val tv = v.findViewById<TextView>(R.id.tv_content)
                        if (data[position].comment_list[a].appoint_user_id.equals("0")){
                            tv.setText(data[position].comment_list[a].name+":"+data[position].comment_list[a].content)
                            val sequence = tv.text.toString()
                            val spStr = SpannableString(sequence)
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].user_id,context),0,0+data[position].comment_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }else{
                            tv.setText(data[position].comment_list[a].name+" 回复 "+data[position].comment_list[a].appoint_user_name+":"+data[position].comment_list[a].content)
                            val sequence = tv.text.toString()
                            val spStr = SpannableString(sequence)
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].user_id,context),0,0+data[position].comment_list[a].name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            spStr.setSpan(NoLineClickSpan("#576b95",data[position].comment_list[a].appoint_user_id,context),4+data[position].comment_list[a].name.length,4+data[position].comment_list[a].name.length+data[position].comment_list[a].appoint_user_name.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }
                        tv.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(p0: View?) {
                                LogUtils.print("click")
                                fragment.commet(data[position].article_id,data[position].comment_list[a].user_id,data[position].comment_list[a].name,data[position],position)
                            }

                        })
                        holder.ll_comment.addView(v)
                    }
                }
                if (data[position].is_self == 1){
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
                }
                holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        val url = Constants.POSTJIAOJIQUAN
                        val hashMap = HashMap<String,String>()
                        hashMap.put("action","14001")
                        hashMap.put("article_id",data[position].article_id)
                        val httpRequest = HttpRequest(mQueue,url,hashMap,listener = object : OnSuccessListener{
                            override fun onSuccess(obj: Any?) {
                                data.removeAt(position)
                                liv!!.notifyDataSetChanged()
                            }

                        },errorlistener = Response.ErrorListener {  } )
                        httpRequest.executeRequest()
                    }

                })
            }
        }
    }

    /**
     * The count is data.size, so a removal in a delete handler changes it as soon as data.removeAt
     * runs.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up the single-image row's views once per inflated layout; img_content is the view with
     * id img_quan1. ll_comment here is the comments container R.id.ll_comments. It is not the
     * R.id.ll_comment tap target that onBindViewHolder finds by id.
     */
    class ItemHolder(view: View):RecyclerView.ViewHolder(view) {
        var img_head:ImageView
        var img_caozuo:ImageView
        var img_content:ImageView
        var tv_name:TextView
        var tv_time:TextView
        var tv_content:TextView
        var rl_caozuo:LinearLayout
        var ll_comment:LinearLayout
        var tv_zan_list:TextView
        init {
            img_head =  view.findViewById<ImageView>(R.id.img_head)
            img_caozuo = view.findViewById<ImageView>(R.id.img_caozuo)
            tv_time = view.findViewById<TextView>(R.id.tv_time)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_content = view.findViewById<TextView>(R.id.tv_content)
            rl_caozuo = view.findViewById<LinearLayout>(R.id.rl_caozuo)
            img_content = view.findViewById<ImageView>(R.id.img_quan1)
            tv_zan_list = view.findViewById<TextView>(R.id.tv_zan_list)
            ll_comment = view.findViewById<LinearLayout>(R.id.ll_comments)
        }
    }
    /**
     * imgs lists the nine cells in order, img1 to img9, so index a in onBindViewHolder is the a-th
     * URL of img_list. Binding shows one row for up to 3 images, two for up to 6 and three beyond,
     * so it treats the cells as three per row in ll_img_1 to ll_img_3.
     */
    class ItemHolder2(view: View,width:Int):RecyclerView.ViewHolder(view){
        var imgs = ArrayList<ImageView>()
        var img1:ImageView
        var img2:ImageView
        var img3:ImageView
        var img4:ImageView
        var img5:ImageView
        var img6:ImageView
        var img7:ImageView
        var img8:ImageView
        var img9:ImageView
        var ll_1:LinearLayout
        var ll_2:LinearLayout
        var ll_3:LinearLayout
        var img_head:ImageView
        var img_caozuo:ImageView
        var tv_name:TextView
        var tv_time:TextView
        var tv_content:TextView
        var rl_caozuo:LinearLayout
        var ll_comment:LinearLayout
        var tv_zan_list:TextView
        init {
            img_head =  view.findViewById<ImageView>(R.id.img_head)
            img_caozuo = view.findViewById<ImageView>(R.id.img_caozuo)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_time = view.findViewById<TextView>(R.id.tv_time)
            tv_content = view.findViewById<TextView>(R.id.tv_content)
            rl_caozuo = view.findViewById<LinearLayout>(R.id.rl_caozuo)
            tv_zan_list = view.findViewById<TextView>(R.id.tv_zan_list)
            ll_comment = view.findViewById<LinearLayout>(R.id.ll_comments)
            img1 = view.findViewById<ImageView>(R.id.img1)
            img2 = view.findViewById<ImageView>(R.id.img2)
            img3 = view.findViewById<ImageView>(R.id.img3)
            img4 = view.findViewById<ImageView>(R.id.img4)
            img5 = view.findViewById<ImageView>(R.id.img5)
            img6 = view.findViewById<ImageView>(R.id.img6)
            img7 = view.findViewById<ImageView>(R.id.img7)
            img8 = view.findViewById<ImageView>(R.id.img8)
            img9 = view.findViewById<ImageView>(R.id.img9)
            // One LinearLayout.LayoutParams instance of width by width, the imageWidth given to
            // the adapter, is shared by all nine cells, so every cell is the same square.
            val param = LinearLayout.LayoutParams(width,width)
            img1.layoutParams = param
            img2.layoutParams = param
            img3.layoutParams = param
            img4.layoutParams = param
            img5.layoutParams = param
            img6.layoutParams = param
            img7.layoutParams = param
            img8.layoutParams = param
            img9.layoutParams = param
            imgs.add(img1)
            imgs.add(img2)
            imgs.add(img3)
            imgs.add(img4)
            imgs.add(img5)
            imgs.add(img6)
            imgs.add(img7)
            imgs.add(img8)
            imgs.add(img9)
            ll_1 = view.findViewById<LinearLayout>(R.id.ll_img_1)
            ll_2 =  view.findViewById<LinearLayout>(R.id.ll_img_2)
            ll_3 = view.findViewById<LinearLayout>(R.id.ll_img_3)
        }


        }
    /**
     * Same lookups as ItemHolder, but here the id img_quan1 is read as a MyJZVideo. Binding casts
     * its layout params to RelativeLayout.LayoutParams, so its parent in inflater_jiaojiquan3 must
     * be a RelativeLayout.
     */
    class ItemHolder3(view: View):RecyclerView.ViewHolder(view){
        var jz_video:MyJZVideo
        var img_head:ImageView
        var img_caozuo:ImageView
        var tv_name:TextView
        var tv_time:TextView
        var tv_content:TextView
        var rl_caozuo:LinearLayout
        var ll_comment:LinearLayout
        var tv_zan_list:TextView
        init {
            img_head =  view.findViewById<ImageView>(R.id.img_head)
            img_caozuo = view.findViewById<ImageView>(R.id.img_caozuo)
            tv_name = view.findViewById<TextView>(R.id.tv_name)
            tv_time = view.findViewById<TextView>(R.id.tv_time)
            tv_content = view.findViewById<TextView>(R.id.tv_content)
            rl_caozuo = view.findViewById<LinearLayout>(R.id.rl_caozuo)
            jz_video = view.findViewById<MyJZVideo>(R.id.img_quan1)
            tv_zan_list = view.findViewById<TextView>(R.id.tv_zan_list)
            ll_comment = view.findViewById<LinearLayout>(R.id.ll_comments)
        }
    }
    /**
     * A clickable span over one user's name in the zan_list line or in comment text; each instance
     * holds that user's user_id and the context used to start the activity.
     */
    private class NoLineClickSpan(var color:String,var user_id:String,var context: Context) : ClickableSpan() {

        /**
         * Sets only the text colour parsed from the hex string and does not call the superclass,
         * so the default ClickableSpan link colour and underline are not applied. Color.parseColor
         * throws on a malformed string; every call here passes "#576b95".
         */
        override fun updateDrawState(ds: TextPaint) {

            ds.color = Color.parseColor(color)

        }

        /**
         * Opens FriendInfo2Activity with this span's user_id under "id", the same intent the
         * avatar click builds.
         */
        override fun onClick(widget: View?) {
            val intent2 = Intent(context, FriendInfo2Activity::class.java)
            intent2.putExtra("id",user_id)
            context.startActivity(intent2)
        }

    }
}
