/*
 * Shows a list of WalletEntity records in a RecyclerView, one row per entry with its type name,
 * creation time and signed amount. onCreateViewHolder inflates the row layout and caches its three
 * text views in an ItemHolder, and onBindViewHolder fills those views from data at the given
 * position.
 */
package com.brivanor.app.xiaoshiguang.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.entity.WalletEntity

import java.util.ArrayList

/**
 * getItemCount and onBindViewHolder both read data directly, so a caller that changes the list
 * must notify the adapter before the rows match it.
 */
class WalletAdapter(var context: Context, var data: ArrayList<WalletEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // and leaves attaching the row to the RecyclerView itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.inflater_wallet, parent, false))
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder makes an ItemHolder for every viewType.
        val itemHolder = holder as ItemHolder

        itemHolder.tv_name.text = data[position].type_name
        itemHolder.tv_time.text = data[position].create_time
        // Code 1 shows an income and 2 an expense, e.g. money 5 with code 1 shows "+5元". Any other
        // code leaves tv_money empty.
        when (data[position].add_or_del) {
            1 -> itemHolder.tv_money.text = "+" + data[position].money + "元"
            2 -> itemHolder.tv_money.text = "-" + data[position].money + "元"
            else -> itemHolder.tv_money.text = ""
        }
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_name: TextView = view.findViewById(R.id.tv_name)
        var tv_time: TextView = view.findViewById(R.id.tv_time)
        var tv_money: TextView = view.findViewById(R.id.tv_money)


    }

}
