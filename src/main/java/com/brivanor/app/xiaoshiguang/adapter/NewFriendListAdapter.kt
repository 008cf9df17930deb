/*
 * Shows a list of pending and handled applications, binding each NewFriendEntity to a row with an
 * avatar, a name, an action text and a status button. For a pending entry, tapping the button
 * encrypts the stored login token and the entry's apply_id with AesUtils and posts them through
 * the shared Volley queue. Type 1 goes to METHOD_SUCCESS_APPLY_FRIEND and other types go to
 * METHOD_GROUP_SUCCESS_APPLY. A reply with code 1 marks the entry accepted in place and asks the
 * NiuRecycleView to refresh. Row taps go to an optional listener registered through setListener.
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
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.NewFriendEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The data list is held by reference, so status changes made here are seen by the caller.
 * Refreshes go through liv.notifyDataChanged rather than the adapter's own notify methods.
 */
class NewFriendListAdapter(var context: Context, var data: ArrayList<NewFriendEntity>, var mQueue: RequestQueue, var liv: NiuRecycleView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * Stays null until setListener is called, and until then row taps do nothing.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /**
     * Looks up each row's child views once per inflated row. The ids must exist in
     * inflater_new_friend, or the casts fail when the row is created.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var img_head: ImageView = view.findViewById(R.id.img_head) as ImageView
        var tv_name: TextView = view.findViewById(R.id.tv_name) as TextView
        var tv_status: TextView = view.findViewById(R.id.tv_status) as TextView
        var tv_caozuo: TextView = view.findViewById(R.id.tv_caozuo) as TextView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns an ItemHolder. Adding
        // another view type would need a check here.
        val holder = holder as ItemHolder
        holder.tv_name.setText(data[position].user_name)
        // Loads the avatar with corners rounded by a radius of 10 and a margin of 0.
        Glide.with(context).load(data[position].user_head)
                    .bitmapTransform(RoundedCornersTransformation(context, 10, 0))
                    .into(holder.img_head)
        // Type 1 shows a fixed request phrase, and any other type shows the entry's own content
        // text.
        if (data[position].type == 1) {
            holder.tv_caozuo.setText("申请加为好友")
        } else {
            holder.tv_caozuo.setText(data[position].content)
        }
        if (data[position].status == 1) {
            holder.tv_status.setText("已同意")
            // The empty handler replaces an accept handler left on a recycled row that was
            // pending, so tapping an accepted row sends nothing.
            holder.tv_status.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                }
            })
            // A color of 0 is fully transparent, which clears the teal background a recycled
            // pending row may still carry.
            holder.tv_status.setBackgroundColor(0)
            holder.tv_status.setTextColor(Color.parseColor("#aaaaaa"))
        } else {
            holder.tv_status.setText("接受")
            holder.tv_status.setBackgroundColor(Color.parseColor("#0aafbc"))
            holder.tv_status.setTextColor(Color.WHITE)
            // The entry type picks which endpoint the accept request is posted to. Both branches
            // otherwise build the same parameters.
            if (data[position].type == 1) {
                holder.tv_status.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val params = HashMap<String, String>()
                        val sp = context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        // The token is read when the button is tapped, not when the row is bound,
                        // so it reflects the current login.
                        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        // Uses the position captured when this row was bound to pick which entry's
                        // apply_id is sent.
                        val jiami_apply_id = AesUtils.encrypt(data[position].apply_id, Constant.AES_KEY, Constant.AES_IV)
                        params.put("token", jiami_token)
                        params.put("apply_id", jiami_apply_id)
                        val request1 = GsonRequest(
                                Request.Method.POST,
                                HttpAddress.ADDRESS + HttpAddress.METHOD_SUCCESS_APPLY_FRIEND,
                                HttpResult::class.java,
                                null,
                                object : Response.Listener<HttpResult> {
                                    override fun onResponse(o: HttpResult) {
                                        // Only code 1 counts as success. It sets status to 1 so
                                        // the next bind shows the grey accepted style, while any
                                        // other code shows the server's res message.
                                        if (o.code == 1) {
                                            data[position].status = 1
                                            liv.notifyDataChanged()
                                        } else {
                                            Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                },
                                object : Response.ErrorListener {
                                    override fun onErrorResponse(volleyError: VolleyError) {
                                        System.out.print("error " + volleyError)
                                        // On a network or parse failure the entry stays pending,
                                        // so the button can be tapped again.
                                        Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                    }
                                }
                        )
                        // Parameters are attached before the request is queued, since the queue
                        // may send it at once.
                        request1.setParams(params)
                        mQueue.add(request1)
                    }
                })
            } else {
                // Same flow as the type 1 branch, but the request is posted to the group apply
                // endpoint.
                holder.tv_status.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val params = HashMap<String, String>()
                        val sp = context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                        val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                        val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                        val jiami_apply_id = AesUtils.encrypt(data[position].apply_id, Constant.AES_KEY, Constant.AES_IV)
                        params.put("token", jiami_token)
                        params.put("apply_id", jiami_apply_id)
                        val request1 = GsonRequest(
                                Request.Method.POST,
                                HttpAddress.ADDRESS + HttpAddress.METHOD_GROUP_SUCCESS_APPLY,
                                HttpResult::class.java,
                                null,
                                object : Response.Listener<HttpResult> {
                                    override fun onResponse(o: HttpResult) {
                                        if (o.code == 1) {
                                            data[position].status = 1
                                            liv.notifyDataChanged()
                                        } else {
                                            Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                },
                                object : Response.ErrorListener {
                                    override fun onErrorResponse(volleyError: VolleyError) {
                                        System.out.print("error " + volleyError)
                                        Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                    }
                                }
                        )
                        request1.setParams(params)
                        mQueue.add(request1)
                    }
                })
            }
        }
        // Row taps pass the position captured at bind time to the listener, if one is set.
        holder.itemView?.let { itemView ->
            itemView.setOnClickListener {
                listener?.run {
                    onClick(itemView, position)
                }
            }
        }
    }

    /**
     * The count follows the shared list, so entries added to it by the caller appear only after a
     * refresh.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView. The parent is
        // still used to resolve the layout parameters.
        var view: View = LayoutInflater.from(parent.context).inflate(R.layout.inflater_new_friend, parent, false)
        return ItemHolder(view)
    }

}
