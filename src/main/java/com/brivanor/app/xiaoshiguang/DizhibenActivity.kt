/*
 * Shows the activity_dizhiben layout and does nothing else when created.
 */
package com.brivanor.app.xiaoshiguang

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class DizhibenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dizhiben)
    }
}
