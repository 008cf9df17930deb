/*
 * Shows the screen that follows a successful company submission; the toolbar gets only a title,
 * and tapping tv_done closes the activity.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_qiye_renzheng.*

class QiyeRenzhengActivity : Base2Activity(),View.OnClickListener {
    // Only tv_done is handled; any other clicked view falls through the when and does nothing.
    override fun onClick(v: View?) {

        when(v!!.id) {
            R.id.tv_done->{

             finish()

            }  }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qiye_renzheng)
        tool.set(0,0, "提交成功")
        tv_done.setOnClickListener(this)
    }
}
