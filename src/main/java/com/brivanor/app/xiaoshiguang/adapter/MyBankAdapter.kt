/*
 * Shows bound bank cards in a RecyclerView, with one inflater_my_bank row for each
 * MyBankListEntity in data. Each row shows the bank name with the account number and a card-type
 * label taken from bank_card_type. A row has two tap targets. Tapping tv_jiebang passes that row's
 * entity to the owning MyBankListActivity's jiebang. Tapping anywhere else on the row goes to the
 * OnRecyclerViewItemClickListener most recently given to setListener, if there is one.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.MyBankListActivity
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.MyBankListEntity

class MyBankAdapter(var context: Context, var data: ArrayList<MyBankListEntity>, var activity: MyBankListActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setListener is called, and row taps are silently ignored while it is null.
     */
    private var listener: MyBankAdapter.OnRecyclerViewItemClickListener? = null

    fun setListener(listener: MyBankAdapter.OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    interface OnRecyclerViewItemClickListener {
        fun onClick(view: View, position: Int)

    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    class Itemholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tv_name: TextView
        lateinit var tv_type: TextView
        lateinit var tv_jiebang: TextView

        init {
            tv_name = itemView!!.findViewById<TextView>(R.id.tv_name)
            tv_type = itemView!!.findViewById<TextView>(R.id.tv_type)
            tv_jiebang = itemView!!.findViewById<TextView>(R.id.tv_jiebang)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mview = LayoutInflater.from(context).inflate(R.layout.inflater_my_bank, parent, false)
        return MyBankAdapter.Itemholder(mview)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myBankAdapter = holder as MyBankAdapter.Itemholder
        // For example, bank_name "X" with bank_account_no "1234" shows as "X尾号(1234)", with the
        // number inserted exactly as stored.
        myBankAdapter.tv_name.text = data.get(position).bank_name + "尾号(" + data.get(position).bank_account_no + ")"
        // The match is exact, so any value other than these three strings, including a different
        // letter case, falls through to the unknown-type label.
        if (data.get(position).bank_card_type.equals("debit")) {
            myBankAdapter.tv_type.text = "借记卡"
        } else if (data.get(position).bank_card_type.equals("credit")) {
            myBankAdapter.tv_type.text = "信用卡"
        } else if (data.get(position).bank_card_type.equals("unit")) {
            myBankAdapter.tv_type.text = "单位结算卡"
        } else {
            myBankAdapter.tv_type.text = "未知卡类型"
        }
        // Listeners are set again on every bind because a recycled holder still carries the
        // previous row's handlers.
        myBankAdapter.tv_jiebang.setOnClickListener {
            // The activity receives the whole entity rather than the position.
            activity.jiebang(data.get(position))
        }
        myBankAdapter.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onClick(myBankAdapter.itemView, position)
            }
        }


    }

}
