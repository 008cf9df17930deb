/*
 * Shows the activity_friend_jjq layout; onClick ends the screen when it receives the left toolbar
 * button.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.view.View

class FriendJJQActivity : Base2Activity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_jjq)
        // initView runs before request, the same setup order FriendInfoActivity uses.
        initView()
        request()
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tool_ibtn_left ->{
                finish()
            }
        }
    }

    private fun initView() {

    }

    private fun request() {

    }
}
