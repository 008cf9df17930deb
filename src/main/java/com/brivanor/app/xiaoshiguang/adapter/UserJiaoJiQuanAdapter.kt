/*
 * Binds a list of JiaoJiQuanEntity posts to RecyclerView rows in one of three layouts: a post with
 * at most one image, a post with an image grid, or a video post. getItemViewType picks the layout,
 * onCreateViewHolder inflates it, and onBindViewHolder fills it. Binding sets the author header,
 * the media, a comma-joined line of names from zan_list, and one inflated row per comment_list
 * entry. It also wires clicks that open FriendInfoActivity or DatuActivity, call
 * UserJJQActivity.commet, or hand the adapter, position and holder to like and delete listeners.
 * The action panel's open state is kept as show_caozuo on each entity, so it survives holder
 * recycling.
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
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.RequestQueue
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brivanor.app.xiaoshiguang.DatuActivity
import com.brivanor.app.xiaoshiguang.FriendInfoActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.UserJJQActivity
import com.brivanor.app.xiaoshiguang.htttp.entity.JiaoJiQuanEntity
import com.brivanor.app.xiaoshiguang.tool.AnimationTools
import com.brivanor.app.xiaoshiguang.tool.LogUtils
import com.brivanor.app.xiaoshiguang.view.MyJZVideo
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.io.Serializable
import java.util.ArrayList

import kotlin.jvm.internal.Ref

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * Every click handler reads data using the position captured when the row was bound. Any
 * insertion, removal or reorder in data must therefore be followed by a rebind before those
 * handlers run again. Constructor arguments are stored in mutable properties as references, so
 * data is the same list object the caller passed in.
 */
class UserJiaoJiQuanAdapter(context: Context, data: ArrayList<JiaoJiQuanEntity>, imageWidth: Int,
                            videoWidth: Int, mQueue: RequestQueue, liv: NiuRecycleView,
                            haveMore: Boolean, activity: UserJJQActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used by every Glide load, every startActivity call from a row, and every NoLineClickSpan
     * toast.
     */
    var context: Context = context
    /**
     * Backing list of posts: getItemCount returns its size, and every bind step and click reads an
     * entry from it by index.
     */
    var data = data
    /**
     * Side length in pixels of each square grid cell; it is read only when onCreateViewHolder
     * builds an ItemHolder2.
     */
    var imageWidth = imageWidth
    /**
     * Length in pixels given to the longer side of a video player; the shorter side is scaled from
     * the entity's video_width and video_height.
     */
    var videoWidth = videoWidth
    var mQueue: RequestQueue = mQueue
    /**
     * Receives notifyLoadMoreSuccessful each time the action-panel toggle changes a show_caozuo
     * flag.
     */
    var liv = liv
    /**
     * Passed unchanged to liv.notifyLoadMoreSuccessful by every action-panel toggle.
     */
    var haveMore = haveMore
    /**
     * Target of the commet calls made by the post's comment button and by each comment row.
     */
    var activity: UserJJQActivity = activity

    /**
     * Only stores the flag; the new value reaches liv on the next action-panel toggle.
     */
    fun setMore(more: Boolean) {
        haveMore = more
    }

    /**
     * Returns the flag most recently set by the constructor or setMore.
     */
    fun getMore(): Boolean {
        return haveMore
    }

    /**
     * Maps each view type to a layout and holder class. Type 0 uses inflater_jiaojiquan1 with
     * ItemHolder, type 1 uses inflater_jiaojiquan2 with ItemHolder2 sized by imageWidth, and type
     * 2 uses inflater_jiaojiquan3 with ItemHolder3.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        var view: View? = null
        when (viewType) {
            0 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_jiaojiquan1, parent, false)
                holder = ItemHolder(view)
            }
            1 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_jiaojiquan2, parent, false)
                holder = ItemHolder2(view, imageWidth)
            }
            2 -> {
                //视频
                view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_jiaojiquan3, parent, false)
                holder = ItemHolder3(view)
            }
            else -> {
                holder = ItemHolder2(view!!, imageWidth)
            }
        }
        return holder
    }

    /**
     * A post whose type is 2 gets view type 2 whatever its images. Any other post gets 1 when
     * img_list holds two or more URLs and 0 otherwise. For example, a non-video post with three
     * images yields 1, and one with a single image or an empty list yields 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (data.get(position).type != 2) {
            if (data.get(position).img_list.size > 1) {
                return 1
            } else {
                return 0
            }
        } else {
            if (data.get(position).type == 2) {
                return 2
            } else {
                return -1
            }
        }
    }

    /**
     * The view type is recomputed for the position rather than read from the holder's class. Each
     * branch's cast therefore relies on onCreateViewHolder having paired that type with the
     * matching holder. All three branches fill the same header, like, comment and delete parts and
     * differ mainly in the media section.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                var holder = holder as ItemHolder
                // The avatar is drawn through a circle-crop transformation. Tapping it opens
                // FriendInfoActivity with the post author's user_id under the key id.
                Glide.with(context)
                        .load(data.get(position).head)
                        .bitmapTransform(CropCircleTransformation(context))
                        .into(holder.img_head)
                holder.img_head.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var intent = Intent(context, FriendInfoActivity::class.java)
                        intent.putExtra("id", data[position].user_id)
                        context.startActivity(intent)
                    }

                })
                // Name, time and content are set as plain text; create_time is shown exactly as
                // the entity holds it.
                holder.tv_name.setText(data.get(position).name)
                holder.tv_time.setText(data.get(position).create_time)
                holder.tv_content.setText(data.get(position).content)
                // Only an img_list size of exactly one shows img_content. View type 0 also covers
                // an empty img_list, and in that case the image view is hidden.
                if (data.get(position).img_list.size == 1) {
                    holder.img_content.visibility = View.VISIBLE
                    Glide.with(context)
                            .load(data.get(position).img_list.get(0))
                            .centerCrop()
                            .into(holder.img_content)
                    // DatuActivity receives a fresh ArrayList copy of the URLs under _url_list and
                    // start index 0 under position, since this layout shows only the first image.
                    holder.img_content.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            var intent = Intent(context, DatuActivity::class.java)
                            var list = ArrayList<String>()
                            list.addAll(data.get(position).img_list)
                            intent.putExtra("position", 0)
                            intent.putExtra("_url_list", list as Serializable)
                            context.startActivity(intent)
                        }
                    })
                } else {
                    holder.img_content.visibility = View.GONE
                }
                // The like-and-comment block is hidden only when both zan_list and comment_list
                // are empty; if either has entries, it is shown.
                if (data.get(position).zan_list.size == 0) {
                    if (data.get(position).comment_list.size == 0) {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                    }
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                }
                // Visibility comes from the entity's show_caozuo flag, not from the holder, so a
                // recycled holder takes on the panel state of the post it now shows.
                if (data.get(position).show_caozuo) {
                    holder.rl_caozuo.visibility = View.VISIBLE
                } else {
                    holder.rl_caozuo.visibility = View.GONE
                }
                // If the panel is GONE, the click sets show_caozuo, notifies liv, starts the
                // AnimationTools scale animation and makes the panel visible at once. If the panel
                // is showing, the click only clears the flag and notifies liv. The panel is not
                // set to GONE here, so closing depends on a later bind reading the cleared flag.
                holder.img_caozuo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (holder.rl_caozuo.visibility == View.GONE) {
                            data.get(position).show_caozuo = true
                            liv.notifyLoadMoreSuccessful(haveMore)
                            holder.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(0.0, 1.0, 1.0, 1.0, 1f, 1f, 100) as Animation?)
                            holder.rl_caozuo.visibility = View.VISIBLE
                        } else {
                            data.get(position).show_caozuo = false
                            liv.notifyLoadMoreSuccessful(haveMore)
                        }
                    }
                })
                // The post's own comment button passes user id "0" and an empty name. Comment-row
                // taps instead pass that commenter's user_id and name.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        activity.commet(data.get(position).article_id, "0", "", data.get(position), position)
                    }
                })
                // An is_zan of 1 labels the button 取消 and installs the cancel listener; any other
                // value labels it 赞 and installs the like listener. The holder is wrapped in a
                // Ref.ObjectRef so the listener receives it along with this adapter and the
                // position.
                if (data.get(position).is_zan == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).setText("取消")
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(ZanCancelClickListener(this, position, Ref.ObjectRef<Any>().apply { element = holder }))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).setText("赞")
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(UserJiaoJiQuanZanClickListener(this, position, Ref.ObjectRef<Any>().apply { element = holder }))
                }
                //处理点赞的人
                var strBuilder: StringBuilder = StringBuilder()
                // Builds the like line by giving every name a trailing comma; the last-index
                // branch appends the same text before breaking. subSequence then drops the final
                // comma. For names A and Bob, the builder holds "A,Bob," and the view shows
                // "A,Bob".
                if (data.get(position).zan_list.size > 0) {
                    holder.tv_zan_list.visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.VISIBLE
                    for (i in 0..data.get(position).zan_list.size - 1) {
                        if (i == data.get(position).zan_list.size - 1) {
                            strBuilder.append(data.get(position).zan_list.get(i).name + ",")
                            break
                        }
                        strBuilder.append(data.get(position).zan_list.get(i).name + ",")
                    }
                    holder.tv_zan_list.setText(strBuilder.toString().subSequence(0, strBuilder.toString().length - 1))
                    // Spans are set on a copy of the displayed text. start advances by each name's
                    // length plus one for the comma, so for A and Bob the spans cover [0,1) and
                    // [2,5).
                    var spStr = SpannableString(holder.tv_zan_list.getText().toString())
                    var start: Int = 0
                    for (i in 0..data.get(position).zan_list.size - 1) {
                        spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).zan_list.get(i).name, context),
                                start,
                                start + data.get(position).zan_list.get(i).name.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        // The +1 steps over the single comma between names; without it, every span
                        // after the first would begin one character early per preceding name.
                        start += data.get(position).zan_list.get(i).name.length + 1
                    }
                    // LinkMovementMethod lets the ClickableSpans receive taps; without it, the
                    // colored names would not respond.
                    holder.tv_zan_list.setMovementMethod(LinkMovementMethod.getInstance())
                    holder.tv_zan_list.setText(spStr)
                } else {
                    // When nobody has liked the post, type 0 hides both the like line and the
                    // view_pad spacer. The grid and video branches only clear the text and leave
                    // visibility unchanged.
                    holder.tv_zan_list.visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.view_pad).visibility = View.GONE
                }
                //处理回复
                holder.ll_comment.removeAllViews()
                // ll_comment was emptied just before this, so a recycled holder does not keep the
                // previous post's comment rows before the new ones are added.
                if (data.get(position).comment_list.size > 0) {
                    for (i in 0..data.get(position).comment_list.size - 1) {
                        // Each comment gets its own inflated inflater_jjq_comment row, attached
                        // afterwards with addView, so binding work grows with the size of
                        // comment_list.
                        var view: View = LayoutInflater.from(context).inflate(R.layout.inflater_jjq_comment, holder.ll_comment, false)
                        var tv: TextView = view.findViewById(R.id.tv_content)
                        // An appoint_user_id of "0" selects the plain "name:content" form with one
                        // span over the name. Any other value selects the reply form, which also
                        // names appoint_user_name.
                        if (data.get(position).comment_list.get(i).appoint_user_id.equals("0")) {
                            //单纯评论
                            tv.setText(data.get(position).comment_list.get(i).name + ":" + data.get(position).comment_list.get(i).content)
                            var spStr = SpannableString(tv.getText().toString())
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).name, context),
                                    0, data.get(position).comment_list.get(i).name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        } else {
                            //回复评论
                            tv.setText(data.get(position).comment_list.get(i).name + " 回复 " + data.get(position).comment_list.get(i).appoint_user_name + ":" + data.get(position).comment_list.get(i).content)
                            // In "name 回复 target:content", the separator " 回复 " is four characters
                            // long, so the target's span starts at name.length + 4. For name Li
                            // and target Wang, the second span covers [6,10).
                            var spStr = SpannableString(tv.getText().toString())
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).name, context),
                                    0, data.get(position).comment_list.get(i).name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).appoint_user_name, context),
                                    data.get(position).comment_list.get(i).name.length + 4,
                                    data.get(position).comment_list.get(i).name.length + 4 + data.get(position).comment_list.get(i).appoint_user_name.length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }
                        // Tapping a comment row passes that commenter's user_id and name to
                        // commet, together with the whole post and its bind-time position.
                        tv.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                LogUtils.print("click")
                                activity.commet(data.get(position).article_id, data.get(position).comment_list.get(i).user_id, data.get(position).comment_list.get(i).name, data.get(position), position)
                            }
                        })
                        holder.ll_comment.addView(view)
                    }
                }
                // An is_self of 1 shows the delete button. Otherwise the button is INVISIBLE,
                // which keeps its space in the row instead of collapsing it as GONE would.
                if (data.get(position).is_self == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
                }
                // The delete listener is attached whatever is_self is; an INVISIBLE view takes no
                // taps, so visibility alone decides whether it can fire.
                holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(UserJiaoJiQuanDeleteClickListener(this, position))
            }
            1 -> {
                // Grid branch: the same header, like, comment and delete handling as type 0, with
                // a multi-image grid in place of a single picture and the panel toggle wired last.
                var holder = holder as ItemHolder2
                Glide.with(context)
                        .load(data.get(position).head)
                        .bitmapTransform(CropCircleTransformation(context))
                        .into(holder.img_head)
                holder.img_head.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var intent = Intent(context, FriendInfoActivity::class.java)
                        intent.putExtra("id", data[position].user_id)
                        context.startActivity(intent)
                    }

                })
                // Header text is filled the same way as in type 0.
                holder.tv_name.setText(data.get(position).name)
                holder.tv_time.setText(data.get(position).create_time)
                holder.tv_content.setText(data.get(position).content)
                //图片显示处理
                if (data.get(position).img_list.size <= 3) {
                    // Rows are shown by image count: up to three uses row one, four to six uses
                    // rows one and two, and seven or more uses all three. Five images therefore
                    // show two rows.
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.GONE
                    holder.ll_3.visibility = View.GONE
                } else if (data.get(position).img_list.size <= 6) {
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.VISIBLE
                    holder.ll_3.visibility = View.GONE
                } else {
                    holder.ll_1.visibility = View.VISIBLE
                    holder.ll_2.visibility = View.VISIBLE
                    holder.ll_3.visibility = View.VISIBLE
                }
                //数据消除
                for (i in 0..8) {
                    // All nine cells are first made INVISIBLE so a recycled holder shows none of
                    // the previous post's images; INVISIBLE keeps each hidden cell's slot.
                    holder.imgs.get(i).visibility = View.INVISIBLE
                }
                // img_list index i fills imgs[i], that is img1 through img9. With five URLs, cells
                // 0 to 4 are loaded and made visible, and cells 5 to 8 stay hidden.
                for (i in 0..data.get(position).img_list.size - 1) {
                    Glide.with(context)
                            .load(data.get(position).img_list.get(i))
                            .centerCrop()
                            .into(holder.imgs.get(i))
                    holder.imgs.get(i).visibility = View.VISIBLE
                    // Each cell opens DatuActivity on a copy of the full URL list, with its own
                    // index i as the starting position.
                    holder.imgs.get(i).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var intent = Intent(context, DatuActivity::class.java)
                            var list = ArrayList<String>()
                            list.addAll(data.get(position).img_list)
                            intent.putExtra("position", i)
                            intent.putExtra("_url_list", list as Serializable)
                            context.startActivity(intent)
                        }
                    })
                }
                // Same like toggle as type 0, but the holder goes through a Ref.ObjectRef typed to
                // ItemHolder2, and the listeners are the Holder2 variants.
                if (data.get(position).is_zan == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).setText("取消")
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(UserJiaoJiQuanHolder2ZanCancelClickListener(this, position, Ref.ObjectRef<ItemHolder2>().apply { element = holder }))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).setText("赞")
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(UserJiaoJiQuanHolder2ZanClickListener(this, position, Ref.ObjectRef<ItemHolder2>().apply { element = holder }))
                }
                // Same rule as type 0: the like-and-comment block is hidden only when both lists
                // are empty.
                if (data.get(position).zan_list.size == 0) {
                    if (data.get(position).comment_list.size == 0) {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                    }
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                }
                // This show_caozuo check is repeated near the end of the branch, just before the
                // toggle listener is attached.
                if (data.get(position).show_caozuo) {
                    holder.rl_caozuo.visibility = View.VISIBLE
                } else {
                    holder.rl_caozuo.visibility = View.GONE
                }
                var strBuilder: StringBuilder = StringBuilder()
                // Same comma-join and span offsets as the type 0 like line.
                if (data.get(position).zan_list.size > 0) {
                    for (i in 0..data.get(position).zan_list.size - 1) {
                        if (i == data.get(position).zan_list.size - 1) {
                            strBuilder.append(data.get(position).zan_list.get(i).name + ",")
                            break
                        }
                        strBuilder.append(data.get(position).zan_list.get(i).name + ",")
                    }
                    holder.tv_zan_list.setText(strBuilder.toString().subSequence(0, strBuilder.toString().length - 1))
                    var spStr = SpannableString(holder.tv_zan_list.getText().toString())
                    var start: Int = 0
                    for (i in 0..data.get(position).zan_list.size - 1) {
                        spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).zan_list.get(i).name, context),
                                start,
                                start + data.get(position).zan_list.get(i).name.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        start += data.get(position).zan_list.get(i).name.length + 1
                    }
                    holder.tv_zan_list.setMovementMethod(LinkMovementMethod.getInstance())
                    holder.tv_zan_list.setText(spStr)
                } else {
                    // With no likes, only the text is cleared; tv_zan_list's visibility is left as
                    // it was.
                    holder.tv_zan_list.setText("")
                }
                //处理回复
                holder.ll_comment.removeAllViews()
                // Same per-comment row building as type 0, into a container that was emptied
                // first.
                if (data.get(position).comment_list.size > 0) {
                    for (i in 0..data.get(position).comment_list.size - 1) {
                        var view: View = LayoutInflater.from(context).inflate(R.layout.inflater_jjq_comment, holder.ll_comment, false)
                        var tv: TextView = view.findViewById(R.id.tv_content)
                        if (data.get(position).comment_list.get(i).appoint_user_id.equals("0")) {
                            //单纯评论
                            tv.setText(data.get(position).comment_list.get(i).name + ":" + data.get(position).comment_list.get(i).content)
                            var spStr = SpannableString(tv.getText().toString())
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).name, context),
                                    0, data.get(position).comment_list.get(i).name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        } else {
                            //回复评论
                            tv.setText(data.get(position).comment_list.get(i).name + " 回复 " + data.get(position).comment_list.get(i).appoint_user_name + ":" + data.get(position).comment_list.get(i).content)
                            var spStr = SpannableString(tv.getText().toString())
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).name, context),
                                    0, data.get(position).comment_list.get(i).name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).appoint_user_name, context),
                                    data.get(position).comment_list.get(i).name.length + 4,
                                    data.get(position).comment_list.get(i).name.length + 4 + data.get(position).comment_list.get(i).appoint_user_name.length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }
                        tv.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                LogUtils.print("click")
                                activity.commet(data.get(position).article_id, data.get(position).comment_list.get(i).user_id, data.get(position).comment_list.get(i).name, data.get(position), position)
                            }
                        })
                        holder.ll_comment.addView(view)
                    }
                }
                if (data.get(position).is_self == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
                }
                // The grid branch binds UserJiaoJiQuanDeleteArticleClickListener, a different
                // class from the type 0 delete listener, with the same adapter and position
                // arguments.
                holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(UserJiaoJiQuanDeleteArticleClickListener(this, position))
                // Post-level comment button: like type 0, it passes "0" and an empty name to
                // commet.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        activity.commet(data.get(position).article_id, "0", "", data.get(position), position)
                    }
                })
                if (data.get(position).show_caozuo) {
                    holder.rl_caozuo.visibility = View.VISIBLE
                } else {
                    holder.rl_caozuo.visibility = View.GONE
                }
                // Same open/close toggle as type 0: opening animates and shows the panel, and
                // closing only clears show_caozuo and notifies liv.
                holder.img_caozuo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (holder.rl_caozuo.visibility == View.GONE) {
                            data.get(position).show_caozuo = true
                            liv.notifyLoadMoreSuccessful(haveMore)
                            holder.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(0.0, 1.0, 1.0, 1.0, 1f, 1f, 100) as Animation?)
                            holder.rl_caozuo.visibility = View.VISIBLE
                        } else {
                            data.get(position).show_caozuo = false
                            liv.notifyLoadMoreSuccessful(haveMore)
                        }
                    }
                })
            }
            2 -> {
                // Video branch: the player is set up with video_url, sized from the entity's
                // dimensions, and given video_thumb as its thumbnail. The like, comment and delete
                // parts match the other branches.
                var holder = holder as ItemHolder3
                Glide.with(context)
                        .load(data.get(position).head)
                        .bitmapTransform(CropCircleTransformation(context))
                        .into(holder.img_head)
                holder.img_head.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var intent = Intent(context, FriendInfoActivity::class.java)
                        intent.putExtra("id", data[position].user_id)
                        context.startActivity(intent)
                    }

                })
                holder.tv_name.setText(data.get(position).name)
                holder.tv_time.setText(data.get(position).create_time)
                holder.tv_content.setText(data.get(position).content)
                //视频
                holder.jz_video.setUp(data.get(position).video_url, 0, "")
                // Sizing runs only when both dimensions are non-zero; otherwise the player's
                // layout params are left unchanged. The longer side becomes videoWidth. With
                // videoWidth 600, a 1920 by 1080 video gets 600 by 337 (1080/1920*600 = 337.5,
                // truncated by toInt). A 720 by 1280 video gets 337 by 600. Equal sides take the
                // else branch and come out square.
                if (data.get(position).video_width != 0f && data.get(position).video_height != 0f) {
                    if (data.get(position).video_width > data.get(position).video_height) {
                        var layoutParams = holder.jz_video.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.width = videoWidth
                        layoutParams.height = (data.get(position).video_height / data.get(position).video_width * videoWidth).toInt()
                        holder.jz_video.layoutParams = layoutParams
                    } else {
                        var layoutParams = holder.jz_video.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.height = videoWidth
                        layoutParams.width = (data.get(position).video_width / data.get(position).video_height * videoWidth).toInt()
                        holder.jz_video.layoutParams = layoutParams
                    }
                }
                // The thumbnail is requested at the player's resulting layout size and
                // center-cropped to it. DiskCacheStrategy.ALL keeps both the source image and the
                // resized result on disk.
                var layoutParams = holder.jz_video.layoutParams as RelativeLayout.LayoutParams
                if (context != null) {
                    Glide.with(context)
                            .load(data.get(position).video_thumb)
                            .skipMemoryCache(false)
                            .override(layoutParams.width, layoutParams.height)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.jz_video.thumbImageView)
                }
                // Same rule as the other branches: the like-and-comment block is hidden only when
                // both lists are empty.
                if (data.get(position).zan_list.size == 0) {
                    if (data.get(position).comment_list.size == 0) {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                    }
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zancomment).visibility = View.VISIBLE
                }
                if (data.get(position).show_caozuo) {
                    holder.rl_caozuo.visibility = View.VISIBLE
                } else {
                    holder.rl_caozuo.visibility = View.GONE
                }
                // Same open/close toggle as the other branches, using this holder's rl_caozuo.
                holder.img_caozuo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (holder.rl_caozuo.visibility == View.GONE) {
                            data.get(position).show_caozuo = true
                            liv.notifyLoadMoreSuccessful(haveMore)
                            holder.rl_caozuo.startAnimation(AnimationTools.scaleAnimation(0.0, 1.0, 1.0, 1.0, 1f, 1f, 100) as Animation?)
                            holder.rl_caozuo.visibility = View.VISIBLE
                        } else {
                            data.get(position).show_caozuo = false
                            liv.notifyLoadMoreSuccessful(haveMore)
                        }
                    }
                })
                // Post-level comment button passing "0" and an empty name to commet.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        activity.commet(data.get(position).article_id, "0", "", data.get(position), position)
                    }
                })
                //点赞
                if (data.get(position).is_zan == 1) {
                    // Video rows use the Holder3 like and cancel listeners, which again receive
                    // the holder through a Ref.ObjectRef.
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).setText("取消")
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(UserJiaoJiQuanHolder3ZanCancelClickListener(this, position, Ref.ObjectRef<Any>().apply { element = holder }))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_zan).setText("赞")
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener(UserJiaoJiQuanHolder3ZanClickListener(this, position, Ref.ObjectRef<Any>().apply { element = holder }))
                }
                //处理点赞的人
                var strBuilder: StringBuilder = StringBuilder()
                // Same comma-join and span offsets as the type 0 like line.
                if (data.get(position).zan_list.size > 0) {
                    for (i in 0..data.get(position).zan_list.size - 1) {
                        if (i == data.get(position).zan_list.size - 1) {
                            strBuilder.append(data.get(position).zan_list.get(i).name + ",")
                            break
                        }
                        strBuilder.append(data.get(position).zan_list.get(i).name + ",")
                    }
                    holder.tv_zan_list.setText(strBuilder.toString().subSequence(0, strBuilder.toString().length - 1))
                    var spStr = SpannableString(holder.tv_zan_list.getText().toString())
                    var start: Int = 0
                    for (i in 0..data.get(position).zan_list.size - 1) {
                        spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).zan_list.get(i).name, context),
                                start,
                                start + data.get(position).zan_list.get(i).name.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        start += data.get(position).zan_list.get(i).name.length + 1
                    }
                    holder.tv_zan_list.setMovementMethod(LinkMovementMethod.getInstance())
                    holder.tv_zan_list.setText(spStr)
                } else {
                    // With no likes, only the text is cleared; visibility is not touched.
                    holder.tv_zan_list.setText("")
                }
                //处理回复
                holder.ll_comment.removeAllViews()
                // Same per-comment row building as type 0, into the container emptied just above.
                if (data.get(position).comment_list.size > 0) {
                    for (i in 0..data.get(position).comment_list.size - 1) {
                        var view: View = LayoutInflater.from(context).inflate(R.layout.inflater_jjq_comment, holder.ll_comment, false)
                        var tv: TextView = view.findViewById(R.id.tv_content)
                        if (data.get(position).comment_list.get(i).appoint_user_id.equals("0")) {
                            //单纯评论
                            tv.setText(data.get(position).comment_list.get(i).name + ":" + data.get(position).comment_list.get(i).content)
                            var spStr = SpannableString(tv.getText().toString())
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).name, context),
                                    0, data.get(position).comment_list.get(i).name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        } else {
                            //回复评论
                            tv.setText(data.get(position).comment_list.get(i).name + " 回复 " + data.get(position).comment_list.get(i).appoint_user_name + ":" + data.get(position).comment_list.get(i).content)
                            var spStr = SpannableString(tv.getText().toString())
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).name, context),
                                    0, data.get(position).comment_list.get(i).name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            spStr.setSpan(NoLineClickSpan("#576b95", data.get(position).comment_list.get(i).appoint_user_name, context),
                                    data.get(position).comment_list.get(i).name.length + 4,
                                    data.get(position).comment_list.get(i).name.length + 4 + data.get(position).comment_list.get(i).appoint_user_name.length,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.setMovementMethod(LinkMovementMethod.getInstance())
                            tv.setText(spStr)
                        }
                        tv.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                LogUtils.print("click")
                                activity.commet(data.get(position).article_id, data.get(position).comment_list.get(i).user_id, data.get(position).comment_list.get(i).name, data.get(position), position)
                            }
                        })
                        holder.ll_comment.addView(view)
                    }
                }
                if (data.get(position).is_self == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_delete).visibility = View.INVISIBLE
                }
                // Video rows bind DeleteArticleClickListener, a third delete listener class,
                // alongside the two used by the other branches.
                holder.itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener(DeleteArticleClickListener(this, position))
            }
        }
    }

    /**
     * One row per post in data.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Views for the single-image layout. img_content is the view with id img_quan1, and ll_comment
     * holds the container with id ll_comments. That container is distinct from the ll_comment
     * button that the bind code looks up by id on itemView.
     */
    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var img_caozuo: ImageView
        lateinit var tv_time: TextView
        lateinit var tv_name: TextView
        lateinit var tv_content: TextView
        lateinit var rl_caozuo: LinearLayout
        lateinit var img_content: ImageView
        lateinit var tv_zan_list: TextView
        lateinit var ll_comment: LinearLayout

        init {
            this.img_head = view.findViewById(R.id.img_head)
            this.img_caozuo = view.findViewById(R.id.img_caozuo)
            this.tv_time = view.findViewById(R.id.tv_time)
            this.tv_name = view.findViewById(R.id.tv_name)
            this.tv_content = view.findViewById(R.id.tv_content)
            this.rl_caozuo = view.findViewById(R.id.rl_caozuo)
            this.img_content = view.findViewById(R.id.img_quan1)
            this.tv_zan_list = view.findViewById(R.id.tv_zan_list)
            this.ll_comment = view.findViewById(R.id.ll_comments)
        }
    }

    /**
     * Views for the grid layout. All nine cells get width-by-width layout params, so each is a
     * square of imageWidth pixels. imgs lists them from img1 to img9, so the bind code can address
     * a cell by the image's index.
     */
    class ItemHolder2(view: View, width: Int) : RecyclerView.ViewHolder(view) {
        var imgs = ArrayList<ImageView>()
        lateinit var img_head: ImageView
        lateinit var img_caozuo: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_time: TextView
        lateinit var tv_content: TextView
        lateinit var rl_caozuo: LinearLayout
        lateinit var tv_zan_list: TextView
        lateinit var ll_comment: LinearLayout
        lateinit var img1: ImageView
        lateinit var img2: ImageView
        lateinit var img3: ImageView
        lateinit var img4: ImageView
        lateinit var img5: ImageView
        lateinit var img6: ImageView
        lateinit var img7: ImageView
        lateinit var img8: ImageView
        lateinit var img9: ImageView
        lateinit var ll_1: LinearLayout
        lateinit var ll_2: LinearLayout
        lateinit var ll_3: LinearLayout

        init {
            this.img_head = view.findViewById(R.id.img_head)
            this.img_caozuo = view.findViewById(R.id.img_caozuo)
            this.tv_name = view.findViewById(R.id.tv_name)
            this.tv_time = view.findViewById(R.id.tv_time)
            this.tv_content = view.findViewById(R.id.tv_content)
            this.rl_caozuo = view.findViewById(R.id.rl_caozuo)
            this.tv_zan_list = view.findViewById(R.id.tv_zan_list)
            this.ll_comment = view.findViewById(R.id.ll_comments)
            this.img1 = view.findViewById(R.id.img1)
            this.img2 = view.findViewById(R.id.img2)
            this.img3 = view.findViewById(R.id.img3)
            this.img4 = view.findViewById(R.id.img4)
            this.img5 = view.findViewById(R.id.img5)
            this.img6 = view.findViewById(R.id.img6)
            this.img7 = view.findViewById(R.id.img7)
            this.img8 = view.findViewById(R.id.img8)
            this.img9 = view.findViewById(R.id.img9)
            // One LayoutParams object is assigned to every cell, so any later change to it would
            // affect all nine cells at once.
            var param: LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, width)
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
            // The three row containers are toggled by the bind code according to how many images
            // the post has.
            ll_1 = view.findViewById(R.id.ll_img_1)
            ll_2 = view.findViewById(R.id.ll_img_2)
            ll_3 = view.findViewById(R.id.ll_img_3)
        }
    }

    /**
     * Views for the video layout. The player is looked up by id img_quan1, the same id the
     * single-image layout uses for its picture.
     */
    class ItemHolder3(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var img_caozuo: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_time: TextView
        lateinit var tv_content: TextView
        lateinit var rl_caozuo: LinearLayout
        lateinit var jz_video: MyJZVideo
        lateinit var tv_zan_list: TextView
        lateinit var ll_comment: LinearLayout

        init {
            this.img_head = view.findViewById(R.id.img_head)
            this.img_caozuo = view.findViewById(R.id.img_caozuo)
            this.tv_name = view.findViewById(R.id.tv_name)
            this.tv_time = view.findViewById(R.id.tv_time)
            this.tv_content = view.findViewById(R.id.tv_content)
            this.rl_caozuo = view.findViewById(R.id.rl_caozuo)
            this.jz_video = view.findViewById(R.id.img_quan1)
            this.tv_zan_list = view.findViewById(R.id.tv_zan_list)
            this.ll_comment = view.findViewById(R.id.ll_comments)
        }
    }

    /**
     * Clickable span used for names in like lines and comment rows. The callers pass a name as the
     * user_id argument.
     */
    private class NoLineClickSpan(var color: String, var user_id: String, var context: Context) : ClickableSpan() {

        /**
         * Sets only the color parsed from the hex string and does not call the ClickableSpan
         * default, so the span text is not underlined. Color.parseColor throws
         * IllegalArgumentException on a malformed string; every caller here passes the same
         * literal.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.setColor(Color.parseColor(color));
        }

        /**
         * A tap shows the stored text in a short toast and writes a log line; it does not open any
         * activity.
         */
        override fun onClick(widget: View?) {
            Toast.makeText(context, user_id, Toast.LENGTH_SHORT).show();
            LogUtils.print("123")
        }
    }
}
