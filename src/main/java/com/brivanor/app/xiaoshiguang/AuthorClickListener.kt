/*
 * Opens the author's profile screen, OtherCenterActivity, when tapped, passing the post's user_id
 * under the "id" extra and starting it from the callback's detail activity.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.view.View
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsDetailResult

class AuthorClickListener(private val parent: DetailRequestCallback, private val result: NearByBlogsDetailResult) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(parent.activity, OtherCenterActivity::class.java)
        intent.putExtra("id", result.list.user_id)
        parent.activity.startActivity(intent)
    }
}
