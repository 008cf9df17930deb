/*
 * Renders a list of shop orders as RecyclerView rows and lets the shop answer refund requests from
 * inside a row. onBindViewHolder reads each MyDianpuEntity's status, and for status 3 its
 * refund_status, to choose the status label, its colour and which of the two action TextViews are
 * shown. For a pending refund the two buttons post an AES-encrypted token and order id through the
 * shared Volley RequestQueue. On a success code the adapter writes the new refund_status into the
 * same data list and asks liv to refresh, so the row rebinds in its new state. Row taps go to an
 * optional listener registered with setListener.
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

import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.MyDianpuEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

/**
 * The adapter reads and changes the caller's data list directly, and liv is the view it asks to
 * redraw after a server reply changes an item.
 */
class QuanbuOrderAdapter (var context: Context,
                          var data: ArrayList<MyDianpuEntity>,
                          var liv: NiuRecycleView,
                          var mQueue: RequestQueue): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Every row uses the same layout, so viewType is ignored and each holder is an ItemHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View = LayoutInflater.from(parent.context).inflate(R.layout.inflater_mydianpu,parent,false)
        return ItemHolder(view)
    }

    /**
     * Stays null until setListener is called, and row taps do nothing while it is null because the
     * call in onBindViewHolder is null-aware.
     */
    private var listener: OnRecyclerViewItemClickListener? =null

    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns ItemHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder:ItemHolder = holder as ItemHolder
        // Glide loads img_url into the head image, centre-cropped to fill it.
        Glide.with(context).load(data[position].img_url).centerCrop().into(holder.img_head)
        holder.tv_name.setText(data[position].name)
        holder.tv_zongjia.setText("订单总价:"+data[position].price)
        holder.tv_yifu.setText("已付金额:"+data[position].money)
        // Each status branch sets the label, its colour and the visibility of both action buttons
        // together.
        when(data[position].status){
            // Status 1 hides the left button and shows only the right one.
            1->{
                holder.tv_status.setText("待使用")
                holder.tv_status.setTextColor(Color.parseColor("#0aafbc"))
                holder.tv_left.visibility = View.GONE
                holder.tv_right.visibility = View.VISIBLE
                holder.tv_right.setText("私聊")
                holder.tv_right.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                    }

                })
            }
            // Status 2 is bound the same way as status 1.
            2->{
                holder.tv_status.setText("待使用")
                holder.tv_status.setTextColor(Color.parseColor("#0aafbc"))
                holder.tv_left.visibility = View.GONE
                holder.tv_right.visibility = View.VISIBLE
                holder.tv_right.setText("私聊")
                holder.tv_right.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {

                    }
                })
            }
            // Status 3 has a second level where refund_status picks the row state: 1 is an open
            // refund request, 2 is refused, 3 means customer service has stepped in, and 4 is
            // refunded.
            3->{
                when(data[position].refund_status){
                    1->{//商家未退款，并申请退款
                        holder.tv_status.setText("未使用,申请退款")
                        holder.tv_status.setTextColor(Color.parseColor("#FF5E00"))
                        holder.tv_left.visibility = View.VISIBLE
                        holder.tv_right.visibility = View.VISIBLE
                        holder.tv_right.setText("同意")
                        holder.tv_left.setText("拒绝")
                        holder.tv_right.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {//同意退款
                                val params = HashMap<String, String>()
                                // The saved login token is read from the user preferences at click
                                // time, so a token stored after the row was bound is still used.
                                val sp = context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                //对Token进行加密
                                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                //对order_id 进行加密
                                val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                // Both values were AES-encrypted with the key and IV from Constant
                                // before being sent as the form fields token and order_id.
                                params.put("token", jiami_token)
                                params.put("order_id", jiami_id)
                                // The POST goes to the accept-refund endpoint, and the reply is
                                // parsed into HttpResult, whose code and res fields decide the
                                // outcome.
                                val request1 = GsonRequest<HttpResult>(com.android.volley.Request.Method.POST,
                                        HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ORDER_REFUND_SUCCESS,
                                        HttpResult::class.java, null, object : com.android.volley.Response.Listener<HttpResult> {
                                    override fun onResponse(response: HttpResult) {//response=HttpResult里面有code和res
                                        // A code of 1 means the server accepted. Setting
                                        // refund_status to 4 makes the next bind show the refunded
                                        // label with both buttons hidden, so a row showing
                                        // 未使用,申请退款 with two buttons becomes 已退款给用户 with none.
                                        if (response.code == 1) {
                                            data[position].refund_status = 4;//已退款
                                            liv.notifyDataChanged()
                                        } else {
                                            // Any other code shows the server's res text as a
                                            // short toast and leaves the item unchanged.
                                            Toast.makeText(context, response.res, Toast.LENGTH_SHORT).show();//res=String
                                        }
                                    }
                                }, object : com.android.volley.Response.ErrorListener {
                                    // Network or parse failures print the error and show a long
                                    // toast from the qingjianchawangluo string resource, and the
                                    // item stays as it was.
                                    override fun onErrorResponse(p0: VolleyError) {
                                        print("error " + p0)
                                        Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show();
                                    }
                                })
                                // The params are attached before the request is queued, because
                                // the queue may send it any time after add.
                                request1.setParams(params)
                                mQueue.add(request1)

                            }

                        })
                        // The left button sends the same encrypted request to the refuse endpoint
                        // instead. Only the URL and the status written on success differ.
                        holder.tv_left.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {//拒绝退款
                                //完成、刷新对应项数据
                                val params = HashMap<String, String>()
                                val sp = context.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                val token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                //对Token进行加密
                                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                //对order_id 进行加密
                                val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                params.put("token", jiami_token)
                                params.put("order_id", jiami_id)
                                val request1 = GsonRequest<HttpResult>(com.android.volley.Request.Method.POST,
                                        HttpAddress.ADDRESS + HttpAddress.METHOD_SHOP_ORDER_REFUND_REFUSE,
                                        HttpResult::class.java, null, object : com.android.volley.Response.Listener<HttpResult> {
                                    override fun onResponse(response: HttpResult) {//response=HttpResult里面有code和res
                                        if (response.code == 1) {
                                            // On success, refund_status 2 rebinds the row as
                                            // refused, with both buttons hidden.
                                            data[position].refund_status = 2;//拒绝退款
                                            liv.notifyDataChanged()
                                        } else {
                                            Toast.makeText(context, response.res, Toast.LENGTH_SHORT).show();//res=String
                                        }
                                    }
                                }, object : com.android.volley.Response.ErrorListener {
                                    override fun onErrorResponse(p0: VolleyError) {
                                        print("error " + p0)
                                        Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show();
                                    }
                                })
                                request1.setParams(params)
                                mQueue.add(request1)
                            }

                        })
                    }
                    // Refused, customer service and refunded states offer no actions here: each
                    // hides both buttons and differs only in label and colour.
                    2->{
                        holder.tv_status.setText("已拒绝退款")
                        holder.tv_status.setTextColor(Color.parseColor("#aaaaaa"))
                        holder.tv_left.visibility = View.GONE
                        holder.tv_right.visibility = View.GONE
                    }
                    3->{
                        holder.tv_status.setText("客服介入中")
                        holder.tv_status.setTextColor(Color.parseColor("#FF5E00"))
                        holder.tv_left.visibility = View.GONE
                        holder.tv_right.visibility = View.GONE
                    }
                    4->{
                        holder.tv_status.setText("已退款给用户")
                        holder.tv_status.setTextColor(Color.parseColor("#AAAAAA"))
                        holder.tv_left.visibility = View.GONE
                        holder.tv_right.visibility = View.GONE
                    }
                }
            }
            // Statuses 4 and 5 both show the completed label in grey with no buttons.
            4->{
                holder.tv_status.setText("已完成")
                holder.tv_status.setTextColor(Color.parseColor("#AAAAAA"))
                holder.tv_left.visibility = View.GONE
                holder.tv_right.visibility = View.GONE
            }
            5->{
                holder.tv_status.setText("已完成")
                holder.tv_status.setTextColor(Color.parseColor("#AAAAAA"))
                holder.tv_left.visibility = View.GONE
                holder.tv_right.visibility = View.GONE
            }
        }


        // The closure captures the position given to this bind, so the listener receives the index
        // the row had when it was bound.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                listener?.onClick(holder.itemView,position)
            }

        })

    }

    /**
     * The row count follows the data list directly, so changes to it show up after a refresh.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The holder looks up its seven child views once, so later binds reuse them without searching
     * the layout again.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view){
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_zongjia: TextView
        lateinit var tv_yifu: TextView
        lateinit var tv_status: TextView
        lateinit var tv_left: TextView
        lateinit var tv_right: TextView
        init {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            // tv_zongjia is bound to the tv_price view in the layout.
            tv_zongjia = view.findViewById(R.id.tv_price)
            tv_yifu = view.findViewById(R.id.tv_yifu)
            tv_status = view.findViewById(R.id.tv_status)
            tv_left = view.findViewById(R.id.tv_left)
            tv_right = view.findViewById(R.id.tv_right)
        }

    }


    /**
     * The screen that owns the adapter implements this to react when a whole row is tapped.
     */
    interface OnRecyclerViewItemClickListener{
        fun onClick(view: View, position: Int)
    }



}
