/*
 * Displays the activity_user_dongtai layout and adds no behaviour of its own.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle

class UserDongtaiActivity: Base2Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_dongtai)
    }
}
