/*
 * Handles a tap on a home banner by reading the banner_list entry at the tapped position and
 * acting on its type. Type 1 opens its to_url with a VIEW intent, type 2 starts KaiTongActivity,
 * and any other type does nothing.
 */
package com.brivanor.app.xiaoshiguang.fragment

import android.content.Intent
import android.net.Uri

import com.brivanor.app.xiaoshiguang.KaiTongActivity
import com.brivanor.app.xiaoshiguang.htttp.result.HomeResult
import com.youth.banner.listener.OnBannerListener

class RequestHomeBannerListener(private val mainFragment: MainFragment, private val homeResult: HomeResult) : OnBannerListener {

    override fun OnBannerClick(position: Int) {
        when (homeResult.banner_list[position].type) {
            1 -> {
                val it = Intent("android.intent.action.VIEW", Uri.parse(homeResult.banner_list[position].to_url))
                mainFragment.startActivity(it)
            }
            2 -> {
                val intent = Intent(mainFragment.getContext(), KaiTongActivity::class.java)
                mainFragment.startActivity(intent)
            }
        }
    }
}
