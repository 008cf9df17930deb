/*
 * Opens DatuActivity on one of a post's pictures, sending every image URL under "_url_list" and
 * this listener's fixed index under "position" so the viewer starts there.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.view.View
import com.brivanor.app.xiaoshiguang.htttp.result.NearByBlogsDetailResult

class ImagePositionClickListener(private val parent: DetailRequestCallback, private val result: NearByBlogsDetailResult, private val position: Int) : View.OnClickListener {


    override fun onClick(v: View?) {
        val intent = Intent(parent.activity, DatuActivity::class.java)


        val urls = ArrayList<String>()
        // img_list must not be null; copying into an ArrayList makes the list Serializable for
        // putExtra.
        for (myurls in result.list.img_list!!) {
            urls.add(myurls)
        }

        intent.putExtra("position", position)

        intent.putExtra("_url_list", urls)

        parent.activity.startActivity(intent)
    }

}
