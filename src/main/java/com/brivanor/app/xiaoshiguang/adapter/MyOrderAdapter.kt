/*
 * Binds a list of MyOrderEntity orders into RecyclerView rows, turning each order's status codes
 * into a coloured status label and up to two action buttons. onBindViewHolder reads status, and
 * for status 3 also refund_status and money_type, to choose the labels and click handlers. Every
 * action except evaluation first asks for confirmation in an AlertDialog. Confirmed refund, use
 * and service-intervention actions post the encrypted token and order id through Volley on mQueue;
 * on a code of 1 they rewrite the same entity in data and call liv.notifyDataChanged(), so the
 * next bind shows the new state. Paying the balance and evaluating instead start another activity,
 * passing the order id.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.EvaluateActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.XuanzeFangshiActivity
import com.brivanor.app.xiaoshiguang.htttp.GsonRequest
import com.brivanor.app.xiaoshiguang.htttp.HttpAddress
import com.brivanor.app.xiaoshiguang.htttp.HttpResult
import com.brivanor.app.xiaoshiguang.htttp.entity.MyOrderEntity
import com.brivanor.app.xiaoshiguang.tool.AesUtils
import com.brivanor.app.xiaoshiguang.tool.Constant
import com.brivanor.app.xiaoshiguang.view.NiuRecycleView

import java.util.ArrayList
import java.util.HashMap

/**
 * context serves Glide, SharedPreferences, the dialogs and activity launches; data is the list
 * that rows are bound from and that the network callbacks change in place; liv receives
 * notifyDataChanged() after a successful action; mQueue is the Volley queue every request is added
 * to; unorder switches the rows into a mode with no status or buttons.
 */
class MyOrderAdapter(var context: Context, var data: ArrayList<MyOrderEntity>, var liv: NiuRecycleView, var mQueue: RequestQueue, var unorder:Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Stays null until setListener is called; the row click handler checks it at click time, so a
     * listener set after rows are bound is still used.
     */
    private var listener: OnRecyclerViewItemClickListener? = null

    /**
     * Replaces any earlier listener; rows already on screen pick up the new one on their next
     * click, because the click handler reads this field when it fires.
     */
    fun setListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    /**
     * Looks up all seven child views once when the holder is built, so binding only sets values
     * and never searches the view tree again. The lateinit fields are all assigned in init, so
     * they are ready before any bind. tv_zongjia is bound to the view with id tv_price.
     */
    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_zongjia: TextView
        lateinit var tv_yifu: TextView
        lateinit var tv_status: TextView
        lateinit var tv_left: TextView
        lateinit var tv_right: TextView

        init {
            img_head = view.findViewById(R.id.img_head) as ImageView
            tv_name = view.findViewById(R.id.tv_name) as TextView
            tv_zongjia = view.findViewById(R.id.tv_price) as TextView
            tv_yifu = view.findViewById(R.id.tv_yifu) as TextView
            tv_status = view.findViewById(R.id.tv_status) as TextView
            tv_left = view.findViewById(R.id.tv_left) as TextView
            tv_right = view.findViewById(R.id.tv_right) as TextView
        }
    }

    /**
     * viewType is ignored, so every row inflates the same inflater_mydianpu layout. attachToRoot
     * is false because RecyclerView attaches the returned view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_mydianpu, parent, false)
        return ItemHolder(view)
    }

    /**
     * Every click handler below reads data[position] when it fires, not when it is bound. A
     * handler therefore sees the entity's fields as they are at click time, including any status a
     * previous request's callback has already rewritten.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ItemHolder.
        val holder = holder as ItemHolder
        // Glide loads img_url centre-cropped into the head image, tied to the adapter's context
        // rather than the parent's.
        Glide.with(context).load(data[position].img_url).centerCrop().into(holder.img_head)
        holder.tv_name.text = data[position].name
        // price and money are appended to fixed labels by string concatenation, so they appear
        // exactly as their toString gives them.
        holder.tv_zongjia.text = "订单总价:" + data[position].price
        holder.tv_yifu.text = "已付金额:" + data[position].money
        // With unorder set, the status label and both buttons are hidden and no click handlers are
        // attached; only the whole-row click set at the end of this method stays active.
        if(unorder){
            holder.tv_status.visibility = View.GONE
            holder.tv_left.visibility = View.GONE
            holder.tv_right.visibility = View.GONE
        }else{
            // Status 1 offers balance payment and refund, status 2 offers use and refund, status 3
            // branches on refund_status, status 4 offers evaluation and status 5 shows no buttons.
            // Any other value matches no branch, so the label and buttons keep whatever they last
            // showed.
            when (data[position].status) {
                1 -> {

                    holder.tv_status.text = "待使用"
                    // Color.parseColor turns the #RRGGBB string into the int that setTextColor
                    // takes.
                    holder.tv_status.setTextColor(Color.parseColor("#0aafbc"))
                    // Both buttons are made visible explicitly because a recycled holder may have
                    // hidden them while bound to an order in a different state.
                    holder.tv_left.visibility = View.VISIBLE
                    holder.tv_right.visibility = View.VISIBLE
                    holder.tv_right.text = "付尾款"
                    holder.tv_left.text = "退款"
                    // The refund button for status 1 opens a yes/no dialog before any request is
                    // sent.
                    holder.tv_left.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            //申请退款
                            val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                            builder.setMessage("是否确认申请退款")
                            // The 否 choice sits on the positive button and only closes the dialog.
                            // The confirming 是 choice is on the negative button, so the request is
                            // sent from BUTTON_NEGATIVE's handler.
                            builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                }
                            })
                            builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {

                                    // Form parameters are built fresh on every confirmation. The
                                    // token is read from the user SharedPreferences file, and both
                                    // the token and order_id are encrypted with AesUtils using the
                                    // same Constant key and IV before they are put in the map.
                                    val params = HashMap<String, String>()
                                    val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                    var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                    val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                    params.put("token", jiami_token)
                                    params.put("order_id", jiami_id)
                                    // Posts to the apply-refund endpoint, and GsonRequest parses
                                    // the reply into HttpResult. Volley delivers the listener and
                                    // the error listener on the main thread, so they can touch
                                    // views and show toasts directly.
                                    val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_APPLY_REFUND, HttpResult::class.java, null, Response.Listener<HttpResult> { o ->

                                        dialog.dismiss()
                                        // A code of 1 means the refund application was accepted.
                                        // The entity is moved to status 3 with refund_status 1, so
                                        // on the next bind the row takes the status 3 /
                                        // refund_status 1 branch: the refund-applied label with
                                        // both buttons hidden.
                                        if (o.code == 1) {
                                            data[position].status = 3
                                            data[position].refund_status = 1
                                            liv.notifyDataChanged()
                                        } else
                                            Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                    }, Response.ErrorListener { volleyError ->
                                        print("error " + volleyError)
                                        // A transport failure only prints the error and shows the
                                        // qingjianchawangluo string; the order keeps its current
                                        // state, so the user can tap again.
                                        Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                    })
                                    // Parameters are attached before the request is queued,
                                    // because the queue may start sending it as soon as it is
                                    // added.
                                    request.setParams(params)
                                    mQueue.add(request)

                                }
                            })
                            // Dismissing on cancel covers the back key and taps outside the
                            // dialog, and neither sends anything.
                            builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(dialog: DialogInterface) {
                                    dialog.dismiss()
                                }
                            })
                            // Builds and shows the dialog shared by both buttons' handlers.
                            val dialog2 = builder.create()
                            dialog2.show()
                            // getButton only returns the buttons after show(), so the colours must
                            // be set after it. Both values are packed ARGB ints as setTextColor
                            // expects.
                            dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                            dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
                        }

                    })
                    // The balance-payment button for status 1 confirms first, then hands off to
                    // XuanzeFangshiActivity instead of sending a request here.
                    holder.tv_right.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //付尾款
                            val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                            builder.setMessage("是否确认支付尾款")
                            builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                }
                            })
                            builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    // The order id goes in as id, so the next screen knows which
                                    // order it is paying.
                                    val intent2 = Intent(context, XuanzeFangshiActivity::class.java)
                                    intent2.putExtra("id", data[position].order_id)
                                    // The amount passed is the unpaid part, price minus money,
                                    // sent as text. For example, price 100 with money 30 sends the
                                    // difference 70.
                                    intent2.putExtra("money", (data[position].price - data[position].money).toString())
                                    // The clear flag is always sent as true from this adapter.
                                    intent2.putExtra("clear", true)
                                    // type 2 marks this as an order payment (the wallet is offered),
                                    // as for the balance payment offered after a rejected refund.
                                    intent2.putExtra("type", 2)//支付尾款
                                    // The entity is not changed here, so the row keeps status 1
                                    // until data is reloaded from elsewhere.
                                    context.startActivity(intent2)
                                }

                            })
                            builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(dialog: DialogInterface) {
                                    dialog.dismiss()
                                }
                            })
                            val dialog2 = builder.create()
                            dialog2.show()
                            dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                            dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
                        }
                    })
                }
                // Status 2 swaps the balance button for a use button; refund works exactly as in
                // status 1.
                2 -> {
                    //使用+退款
                    holder.tv_status.text = "待使用"
                    holder.tv_status.setTextColor(Color.parseColor("#0aafbc"))
                    holder.tv_left.visibility = View.VISIBLE
                    holder.tv_right.visibility = View.VISIBLE
                    holder.tv_right.text = "使用"
                    holder.tv_left.text = "退款"
                    // The use button confirms, then posts the encrypted token and order id to the
                    // use endpoint.
                    holder.tv_right.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //使用按钮
                            val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                            builder.setMessage("是否确认使用服务")
                            builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                }
                            })
                            builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {

                                    // The parameters are built and encrypted as in the refund
                                    // request: same preference key, same AES key and IV.
                                    val params = HashMap<String, String>()
                                    val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                    var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                    val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                    params.put("token", jiami_token)
                                    params.put("order_id", jiami_id)
                                    // Posts to METHOD_MY_ORDER_USE, with the reply parsed into
                                    // HttpResult like every other request in this adapter.
                                    val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_USE, HttpResult::class.java, null, Response.Listener<HttpResult> { o ->

                                        dialog.dismiss()
                                        // On code 1 the order becomes status 4, so after
                                        // notifyDataChanged the row shows the completed label with
                                        // only the evaluate button.
                                        if (o.code == 1) {
                                            data[position].status = 4
                                            liv.notifyDataChanged()
                                        } else
                                            Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                    }, Response.ErrorListener { volleyError ->
                                        print("error " + volleyError)
                                        Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                    })
                                    request.setParams(params)
                                    mQueue.add(request)

                                }
                            })
                            builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(dialog: DialogInterface) {
                                    dialog.dismiss()
                                }
                            })
                            val dialog2 = builder.create()
                            dialog2.show()
                            dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                            dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
                        }
                    })
                    // Refund for status 2 sends the same request and makes the same change on
                    // success as the status 1 refund button.
                    holder.tv_left.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //申请退款
                            val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                            builder.setMessage("是否确认申请退款")
                            builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                }
                            })
                            builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {

                                    val params = HashMap<String, String>()
                                    val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                    var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                    val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                    val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                    params.put("token", jiami_token)
                                    params.put("order_id", jiami_id)
                                    // This is the same apply-refund endpoint the status 1 refund
                                    // button uses.
                                    val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_APPLY_REFUND, HttpResult::class.java, null, Response.Listener<HttpResult> { o ->

                                        dialog.dismiss()
                                        // Success moves the order to status 3 with refund_status
                                        // 1, the no-button refund-applied state.
                                        if (o.code == 1) {
                                            data[position].status = 3
                                            data[position].refund_status = 1
                                            liv.notifyDataChanged()
                                        } else
                                            Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                    }, Response.ErrorListener { volleyError ->
                                        print("error " + volleyError)
                                        Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                    })
                                    request.setParams(params)
                                    mQueue.add(request)

                                }
                            })
                            builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                override fun onCancel(dialog: DialogInterface) {
                                    dialog.dismiss()
                                }
                            })
                            val dialog2 = builder.create()
                            dialog2.show()
                            dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                            dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
                        }

                    })
                }

                // Status 3 covers the refund lifecycle; what shows depends only on refund_status,
                // and money_type matters only when refund_status is 2.
                3 -> {
                    //已申请退款
                    when (data[position].refund_status) {
                        // A pending refund application shows its label with both buttons hidden,
                        // so nothing more can be sent from this row.
                        1 -> {//已申请退款
                            holder.tv_status.text = "已申请退款"
                            holder.tv_status.setTextColor(Color.parseColor("#FF5E00"))
                            holder.tv_left.visibility = View.GONE
                            holder.tv_right.visibility = View.GONE
                        }
                        // refund_status 2 is the rejected case. With money_type 1 the left button
                        // pays the balance; any other money_type puts a use button there instead.
                        // The right button asks for service intervention in both cases.
                        2 -> {
                            if (data[position].money_type == 1) {//商家拒绝 且有尾款
                                holder.tv_status.text = "商家已拒绝"
                                holder.tv_status.setTextColor(Color.parseColor("#aaaaaa"))
                                holder.tv_left.visibility = View.VISIBLE
                                holder.tv_right.visibility = View.VISIBLE
                                holder.tv_right.text = "客服介入"
                                holder.tv_left.text = "付尾款"
                                // The intervention button confirms, then posts to the
                                // apply-service endpoint.
                                holder.tv_right.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        //客服介入按钮
                                        val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                                        builder.setMessage("是否确认申请客服介入")
                                        builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                            }
                                        })
                                        builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {

                                                // Same encrypted token and order_id parameters as
                                                // every other request here.
                                                val params = HashMap<String, String>()
                                                val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                                var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                                val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                                params.put("token", jiami_token)
                                                params.put("order_id", jiami_id)
                                                // METHOD_MY_ORDER_APPLY_SERVICE is called from both
                                                // rejected-refund layouts.
                                                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_APPLY_SERVICE, HttpResult::class.java, null, Response.Listener<HttpResult> { o ->

                                                    dialog.dismiss()
                                                    // On code 1 only refund_status changes in effect,
                                                    // from 2 to 3; status is set to the 3 it already
                                                    // had. The next bind takes the refund_status 3
                                                    // branch, which hides both buttons.
                                                    if (o.code == 1) {
                                                        data[position].status = 3
                                                        data[position].refund_status = 3
                                                        liv.notifyDataChanged()
                                                    } else
                                                        Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                                }, Response.ErrorListener { volleyError ->
                                                    print("error " + volleyError)
                                                    Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                                })
                                                request.setParams(params)
                                                mQueue.add(request)

                                            }
                                        })
                                        builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                            override fun onCancel(dialog: DialogInterface) {
                                                dialog.dismiss()
                                            }
                                        })
                                        val dialog2 = builder.create()
                                        dialog2.show()
                                        dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                                        dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
                                    }
                                })
                                // Balance payment after a rejected refund launches the payment
                                // screen with the same extras as the status 1 balance button.
                                holder.tv_left.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        //付尾款
                                        val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                                        builder.setMessage("是否确认支付尾款")
                                        builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                            }
                                        })
                                        builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                val intent2 = Intent(context, XuanzeFangshiActivity::class.java)
                                                intent2.putExtra("id", data[position].order_id)
                                                // As above, the amount is price minus money, so an
                                                // order with price 200 and money 50 sends 150.
                                                intent2.putExtra("money", (data[position].price - data[position].money).toString())
                                                intent2.putExtra("clear", true)
                                                intent2.putExtra("type", 2)//支付尾款
                                                context.startActivity(intent2)
                                            }

                                        })
                                        builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                            override fun onCancel(dialog: DialogInterface) {
                                                dialog.dismiss()
                                            }
                                        })
                                        val dialog2 = builder.create()
                                        dialog2.show()
                                        dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                                        dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)

                                    }
                                })
                            } else {//商家拒绝 且没有尾款
                                holder.tv_status.text = "商家已拒绝"
                                holder.tv_status.setTextColor(Color.parseColor("#aaaaaa"))
                                holder.tv_left.visibility = View.VISIBLE
                                holder.tv_right.visibility = View.VISIBLE
                                holder.tv_right.text = "客服介入"
                                // Here the left button is a use button rather than a balance
                                // payment.
                                holder.tv_left.text = "使用"
                                holder.tv_right.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        //客服介入按钮
                                        val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                                        builder.setMessage("是否确认申请客服介入")
                                        builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                            }
                                        })
                                        builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {

                                                val params = HashMap<String, String>()
                                                val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                                var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                                val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                                params.put("token", jiami_token)
                                                params.put("order_id", jiami_id)
                                                // Intervention from this layout sends exactly the
                                                // same request as from the money_type 1 layout.
                                                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_APPLY_SERVICE, HttpResult::class.java, null, Response.Listener<HttpResult> { o ->

                                                    dialog.dismiss()
                                                    // Success leaves status at 3 and sets refund_status
                                                    // to 3.
                                                    if (o.code == 1) {
                                                        data[position].status = 3
                                                        data[position].refund_status = 3
                                                        liv.notifyDataChanged()
                                                    } else
                                                        Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                                }, Response.ErrorListener { volleyError ->
                                                    print("error " + volleyError)
                                                    Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                                })
                                                request.setParams(params)
                                                mQueue.add(request)

                                            }
                                        })
                                        builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                            override fun onCancel(dialog: DialogInterface) {
                                                dialog.dismiss()
                                            }
                                        })
                                        val dialog2 = builder.create()
                                        dialog2.show()
                                        dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                                        dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
                                    }
                                })
                                // Use after a rejected refund confirms, then posts to the use
                                // endpoint.
                                holder.tv_left.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        //使用按钮
                                        val builder = android.app.AlertDialog.Builder(context!!)//创建对话框
                                        builder.setMessage("是否确认使用服务")
                                        builder.setPositiveButton("否", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                dialog.dismiss()
                                            }
                                        })
                                        builder.setNegativeButton("是", object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {

                                                val params = HashMap<String, String>()
                                                val sp = context!!.getSharedPreferences(Constant.SP_USER, Context.MODE_PRIVATE)
                                                var token = sp.getString(Constant.SP_USER_TOKLEN, "")
                                                val jiami_token = AesUtils.encrypt(token, Constant.AES_KEY, Constant.AES_IV)
                                                val jiami_id = AesUtils.encrypt(data[position].order_id, Constant.AES_KEY, Constant.AES_IV)
                                                params.put("token", jiami_token)
                                                params.put("order_id", jiami_id)
                                                // Same use endpoint as the status 2 use button.
                                                val request = GsonRequest(Request.Method.POST, HttpAddress.ADDRESS + HttpAddress.METHOD_MY_ORDER_USE, HttpResult::class.java, null, Response.Listener<HttpResult> { o ->

                                                    dialog.dismiss()
                                                    // Success jumps the order from status 3 straight to
                                                    // status 4, the completed state with an evaluate
                                                    // button.
                                                    if (o.code == 1) {
                                                        data[position].status = 4
                                                        liv.notifyDataChanged()
                                                    } else
                                                        Toast.makeText(context, o.res, Toast.LENGTH_SHORT).show()
                                                }, Response.ErrorListener { volleyError ->
                                                    print("error " + volleyError)
                                                    Toast.makeText(context, context.getString(R.string.qingjianchawangluo), Toast.LENGTH_LONG).show()
                                                })
                                                request.setParams(params)
                                                mQueue.add(request)

                                            }
                                        })
                                        builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                                            override fun onCancel(dialog: DialogInterface) {
                                                dialog.dismiss()
                                            }
                                        })
                                        val dialog2 = builder.create()
                                        dialog2.show()
                                        dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-0xeb6101)
                                        dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-0x777778)
                                    }

                                })
                            }

                        }
                        // An intervention in progress shows its label with no buttons.
                        3 -> {//已申请客服介入
                            holder.tv_status.text = "已申请客服介入中"
                            holder.tv_status.setTextColor(Color.parseColor("#FF5E00"))
                            holder.tv_left.visibility = View.GONE
                            holder.tv_right.visibility = View.GONE
                        }
                        // A finished refund shows the refunded label with no buttons. A
                        // refund_status outside 1 to 4 matches no branch and leaves the row as it
                        // was last bound.
                        4 -> {//已退款
                            holder.tv_status.text = "已退款"
                            holder.tv_status.setTextColor(Color.parseColor("#AAAAAA"))
                            holder.tv_left.visibility = View.GONE
                            holder.tv_right.visibility = View.GONE
                        }
                    }
                }
                // Only the right button is shown, relabelled as evaluate; the left one is hidden.
                4 -> {
                    //已完成 可评价
                    holder.tv_status.text = "已完成"
                    holder.tv_status.setTextColor(Color.parseColor("#AAAAAA"))
                    holder.tv_left.visibility = View.GONE
                    holder.tv_right.visibility = View.VISIBLE
                    holder.tv_right.text = "评价"
                    // Evaluation opens EvaluateActivity at once, without a confirmation dialog.
                    holder.tv_right.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //评价按钮
                            val intent2 = Intent(context, EvaluateActivity::class.java)
                            // Only the order id is passed to the evaluation screen.
                            intent2.putExtra("id", data[position].order_id)
                            context.startActivity(intent2)
                        }
                    })
                }
                // The second completed state shows the same label and colour as status 4, but with
                // no buttons.
                5 -> {
                    //已完成 无按钮
                    holder.tv_status.text = "已完成"
                    holder.tv_status.setTextColor(Color.parseColor("#AAAAAA"))
                    holder.tv_left.visibility = View.GONE
                    holder.tv_right.visibility = View.GONE
                }
            }
        }
        // The row click is set on every bind, in every mode, and passes the bound position to the
        // listener if one is set; with no listener the click does nothing.
        holder.itemView.setOnClickListener {
            if (null != listener)
                listener!!.onClick(holder.itemView, position)

        }

    }

    /**
     * The callbacks only change fields of existing entities, so the count changes only when the
     * data list itself grows or shrinks.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Receives the clicked row's itemView and the position it was bound at.
     */
    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
