package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle

class SplanshActivity : Base2Activity() {
    private val handler = SplanshHandler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splansh)
        // Opens MainActivity after 3 seconds and finishes the splash, so back doesn't return to
        // it.
        handler.postDelayed({
            val intent2 = Intent(this, MainActivity::class.java)
            startActivity(intent2)
            finish()
        }, 3000)
    }
}
