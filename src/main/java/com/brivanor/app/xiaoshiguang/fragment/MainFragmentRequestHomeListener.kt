/*
 * Handles a Volley home response and copies its data into MainFragment's views, lists and fields.
 * On success (code 1), a first load fills up to three group slots in the header, replaces the
 * friend list, sets up the banner and empties the shop list. Then shop results are appended, or
 * they replace the list when clear is set. Any other code stops the refresh spinner and shows the
 * server message in a toast. The fragment's headView, refresh1, array, array2, adapter2, banner
 * and liv1 must already exist, because most of them are read with !!.
 */
package com.brivanor.app.xiaoshiguang.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.bumptech.glide.Glide
import com.brivanor.app.xiaoshiguang.R
import com.brivanor.app.xiaoshiguang.htttp.result.HomeResult
import com.brivanor.app.yixiang.tool.GlidLoader

import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * The first flag selects a full home load (header, friends and banner), while clear selects
 * whether earlier shop entries are dropped before new ones are appended; the type parameter T is
 * not read.
 */
class MainFragmentRequestHomeListener<in T>(private val fragment: MainFragment, private val first: Boolean, private val clear: Boolean) : Response.Listener<HomeResult> {
    /**
     * Reads many fragment views and fields, so it must run while the fragment still holds its
     * headView and lists.
     */
    override fun onResponse(o: HomeResult) {
        // Only code 1 counts as success; every other code takes the error branch at the end.
        if (o.code == 1) {
            // The group header has three fixed slots, and the list size decides how many are
            // shown.
            if (first) {
                //群组
                when (o.group_list.size) {
                    // No groups hides the section title and all three slots.
                    0 -> {
                        fragment.headView!!.findViewById<LinearLayout>(R.id.ll_qunzu_top).visibility = View.GONE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz1).visibility = View.GONE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz2).visibility = View.GONE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz3).visibility = View.GONE
                    }
                    // One group fills slot 1 and hides slots 2 and 3; group2 and group3 fields
                    // keep whatever values they held before.
                    1 -> {
                        fragment.group1 = o.group_list[0].id
                        fragment.group1_name = o.group_list[0].group_name
                        fragment.headView!!.findViewById<LinearLayout>(R.id.ll_qunzu_top).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz1).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz2).visibility = View.GONE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz3).visibility = View.GONE
                        // The logo load is skipped without a context, but the name, introduction
                        // and distance text are still set.
                        if (fragment.context != null)
                            Glide.with(fragment.context).load(o.group_list[0].logo).bitmapTransform(CropCircleTransformation(fragment.context)).into(fragment.headView!!.findViewById<ImageView>(R.id.img_qz1))
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_name1).text = o.group_list[0].group_name
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_jieshao1).text = o.group_list[0].introduce
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_juli1).text = o.group_list[0].dis
                    }
                    // Two groups fill slots 1 and 2 and hide slot 3, using the same per-slot steps
                    // as the one-group case.
                    2 -> {
                        fragment.group1 = o.group_list[0].id
                        fragment.group1_name = o.group_list[0].group_name
                        fragment.group2 = o.group_list[1].id
                        fragment.group2_name = o.group_list[1].group_name
                        fragment.headView!!.findViewById<LinearLayout>(R.id.ll_qunzu_top).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz1).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz2).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz3).visibility = View.GONE
                        if (fragment.context != null)
                            Glide.with(fragment.context).load(o.group_list[0].logo).bitmapTransform(CropCircleTransformation(fragment.context)).into(fragment.headView!!.findViewById<ImageView>(R.id.img_qz1))
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_name1).text = o.group_list[0].group_name
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_jieshao1).text = o.group_list[0].introduce
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_juli1).text = o.group_list[0].dis

                        if (fragment.context != null)
                            Glide.with(fragment.context).load(o.group_list[1].logo).bitmapTransform(CropCircleTransformation(fragment.context)).into(fragment.headView!!.findViewById<ImageView>(R.id.img_qz2))
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_name2).text = o.group_list[1].group_name
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_jieshao2).text = o.group_list[1].introduce
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_juli2).text = o.group_list[1].dis
                    }
                    // Three groups show every slot; a list of four or more matches no branch, so
                    // the header views and group fields stay unchanged.
                    3 -> {
                        fragment.group1 = o.group_list[0].id
                        fragment.group1_name = o.group_list[0].group_name
                        fragment.group2 = o.group_list[1].id
                        fragment.group2_name = o.group_list[1].group_name
                        fragment.group3 = o.group_list[2].id
                        fragment.group3_name = o.group_list[2].group_name
                        fragment.headView!!.findViewById<LinearLayout>(R.id.ll_qunzu_top).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz1).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz2).visibility = View.VISIBLE
                        fragment.headView!!.findViewById<RelativeLayout>(R.id.rl_home_qz3).visibility = View.VISIBLE
                        if (fragment.context != null)
                            Glide.with(fragment.context).load(o.group_list[0].logo).bitmapTransform(CropCircleTransformation(fragment.context)).into(fragment.headView!!.findViewById<ImageView>(R.id.img_qz1))
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_name1).text = o.group_list[0].group_name
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_jieshao1).text = o.group_list[0].introduce
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_juli1).text = o.group_list[0].dis

                        if (fragment.context != null)
                            Glide.with(fragment.context).load(o.group_list[1].logo).bitmapTransform(CropCircleTransformation(fragment.context)).into(fragment.headView!!.findViewById<ImageView>(R.id.img_qz2))
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_name2).text = o.group_list[1].group_name
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_jieshao2).text = o.group_list[1].introduce
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_juli2).text = o.group_list[1].dis

                        if (fragment.context != null)
                            Glide.with(fragment.context).load(o.group_list[2].logo).bitmapTransform(CropCircleTransformation(fragment.context)).into(fragment.headView!!.findViewById<ImageView>(R.id.img_qz3))
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_name3).text = o.group_list[2].group_name
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_jieshao3).text = o.group_list[2].introduce
                        fragment.headView!!.findViewById<TextView>(R.id.tv_qz_juli3).text = o.group_list[2].dis
                    }
                }

                //好友
                fragment.refresh1!!.isRefreshing = false
                // The friend list is replaced, not appended, and the adapter is told to redraw the
                // whole data set.
                fragment.array2!!.clear()
                fragment.array2!!.addAll(o.user_list)
                fragment.adapter2!!.notifyDataSetChanged()

                //轮播图
                val context = fragment.context ?: return
                // A null fragment context makes the method return just above, which skips the
                // banner, the shop list clearing and the whole shop section below.
                fragment.banner!!.setImageLoader(GlidLoader(context))
                // The image URLs are collected in banner_list order, so banner position n matches
                // banner_list[n], which the click listener receives along with the whole result.
                val imgs = ArrayList<String>()
                (0..o.banner_list.size - 1).mapTo(imgs) { o.banner_list[it].img_url }
                // The listener gets the full HomeResult, so it can look up the banner entry behind
                // a clicked position.
                fragment.banner!!.setOnBannerListener(RequestHomeBannerListener(fragment, o))
                fragment.banner!!.setImages(imgs)
                fragment.banner!!.start()
                // A first load always empties the shop list, so its shop results replace old
                // entries even when clear is false.
                fragment.array!!.clear()
            }
            //商家
            if (clear)
                // Without clear, the new shops are appended after the existing entries, as happens
                // when later pages are loaded.
                fragment.array!!.clear()
            fragment.array!!.addAll(o.shop_list)
            // Passes true only when more than ten shops arrived: 11 gives true, and 10 or fewer
            // gives false.
            fragment.liv1!!.notifyLoadMoreSuccessful(if (o.shop_list.size > 10) true else false)
        } else {
            // Safe calls here, unlike the !! reads in the success branch, let a failed response
            // arrive without those views or a context.
            fragment.refresh1?.isRefreshing = false
            // Shows the server's res text only if the fragment still has a context to build the
            // toast.
            fragment.context?.let { Toast.makeText(it, o.res, Toast.LENGTH_SHORT).show() }
        }
    }
}
