/*
 * Opens the other user's center screen for this detail's author when tapped, passing list.user_id
 * from the loaded result as the "id" extra.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.view.View

import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsDetailResult

class DongtaiDetailUserClickListener(private val outer: DetailRequestCallback, val o: NearByBlogsDetailResult?) : View.OnClickListener {

    override fun onClick(v: View?) {
        var intent2 = Intent(outer.activity, OtherCenterActivity::class.java)
        // 传递数据
        intent2.putExtra("id", o!!.list.user_id)
        outer.activity.startActivity(intent2)
    }
}
