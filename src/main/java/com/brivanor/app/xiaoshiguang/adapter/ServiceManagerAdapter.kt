/*
 * Shows service entries as rows with an image, name, introduction, price and a listed or unlisted
 * status. No action is carried out here: each row calls back into the owning
 * ServiceManageActivity. The more button calls pop with the entity. The action button calls down
 * or upLoad with the entity and its position, depending on is_show. The adapter changes no data
 * itself, so after an action the activity must change the list or the entity and notify the
 * adapter for the row to change.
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
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.ServiceManageActivity
import com.brivanor.app.xiaoshiguang.htttp.entity.ServiceManagerEntity

import java.util.ArrayList

/**
 * The concrete activity is held so rows can call its pop, down and upLoad methods directly.
 */
class ServiceManagerAdapter(var context: Context, var data: ArrayList<ServiceManagerEntity>, var activity: ServiceManageActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemHolder
        Glide.with(context).load(data[position].img_url).centerCrop().into(holder.img_head)
        holder.tv_name.setText(data[position].name)
        holder.tv_jieshao.setText(data[position].introduce)
        holder.tv_price.setText(data[position].price)
        // Re-registered on every bind so the button acts on the entity now bound to this holder.
        holder.tv_more.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity.pop(data[position])
            }
        })
        // Only is_show == 1 counts as listed; any other value, such as 0 or 2, takes the unlisted
        // branch. Each branch sets both labels and the action listener, so a recycled holder never
        // keeps the previous row's state or callback.
        if (data[position].is_show==1)
        {
            holder.tv_status.setText("已上架")
            holder.tv_caozuo.setText("下架")
            holder.tv_caozuo.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    activity.down(data[position],position)
                }
            })
        }else{
            holder.tv_status.setText("已下架")
            holder.tv_caozuo.setText("上架")
            holder.tv_caozuo.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Passes the position so the activity can find the row to refresh after the
                    // change.
                    activity.upLoad(data[position],position)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.inflater_service, parent, false)
        return ItemHolder(view)
    }


    /**
     * Every lateinit field is assigned in the constructor, so all are set before any bind. The
     * more button's view is found by the id tv_gengduo.
     */
    private class ItemHolder : RecyclerView.ViewHolder {
        lateinit var img_head: ImageView
        lateinit var tv_name: TextView
        lateinit var tv_status: TextView
        lateinit var tv_jieshao: TextView
        lateinit var tv_price: TextView
        lateinit var tv_caozuo: TextView
        lateinit var tv_more: TextView

        constructor(view: View) : super(view) {
            img_head = view.findViewById(R.id.img_head)
            tv_name = view.findViewById(R.id.tv_name)
            tv_status = view.findViewById(R.id.tv_status)
            tv_jieshao = view.findViewById(R.id.tv_jieshao)
            tv_price = view.findViewById(R.id.tv_price)
            tv_caozuo = view.findViewById(R.id.tv_caozuo)
            tv_more = view.findViewById(R.id.tv_gengduo)
        }
    }

}
