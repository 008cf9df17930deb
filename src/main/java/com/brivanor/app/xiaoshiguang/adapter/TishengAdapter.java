/*
 * Shows a list of TishengEntity items as a two-column RecyclerView table, with name on the left
 * and everyday_max on the right. onCreateViewHolder inflates inflater_tisheng, and Itemholder
 * looks up the two TextViews once per view. onBindViewHolder then fills those views for each
 * position and turns position 0 into a fixed header row. The list is kept by reference, so changes
 * to it appear only after the caller notifies the adapter.
 */
package com.brivanor.app.xiaoshiguang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanor.app.xiaoshiguang.R;
import com.brivanor.app.xiaoshiguang.htttp.entity.TishengEntity;

import java.util.List;

public class TishengAdapter extends RecyclerView.Adapter{
    private List<TishengEntity> datas;
    private Context context;
    public TishengAdapter(Context context, List<TishengEntity> entities) {
        this.context = context;
        this.datas=entities;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_tisheng,parent,false);
        Itemholder itemholder=new Itemholder(view);
        return itemholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Itemholder itemHolder= (Itemholder) holder;
        // 第一行作为表头
        if(position==0){
            // Row 0 shows fixed labels instead of data, so datas.get(0) is never displayed: with 4
            // entries the table shows the header, then entries 1, 2 and 3.
            itemHolder.tv_left.setTextColor(0xff121213);
            itemHolder.tv_left.setTextSize(14);
            itemHolder.tv_left.setText("积分项");
            itemHolder.tv_right.setTextColor(0xff121213);
            itemHolder.tv_right.setTextSize(14);
            itemHolder.tv_right.setText("分值");
        }else{
            // Both branches set colour, size and text because holders are recycled, and a holder
            // last bound as the header would otherwise keep its darker header styling.
            itemHolder.tv_left.setTextColor(0xff7c7e86);
            itemHolder.tv_left.setTextSize(14);
            itemHolder.tv_left.setText(datas.get(position).name);
            itemHolder.tv_right.setTextColor(0xff7c7e86);
            itemHolder.tv_right.setTextSize(14);
            itemHolder.tv_right.setText(datas.get(position).everyday_max);
        }

    }

    @Override
    public int getItemCount() {
        // The header takes the slot of element 0, so an empty list shows no rows at all, not even
        // the header.
        return datas.size();
    }

    private class Itemholder extends RecyclerView.ViewHolder {
        public  TextView tv_left, tv_right;
        public Itemholder(View itemView) {
            super(itemView);
            tv_left = (TextView) itemView.findViewById(R.id.tv_tisheng_left);
            tv_right = (TextView) itemView.findViewById(R.id.tv_tisheng_right);

        }


    }
}
