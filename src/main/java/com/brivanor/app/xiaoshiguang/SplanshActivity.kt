/*
 * Splash screen that opens MainActivity and closes itself after a 3000 ms delay; the countdown is
 * cancelled whenever the screen stops.
 */
package com.brivanor.app.xiaoshiguang

import android.content.Intent
import android.os.Bundle

class SplanshActivity : Base2Activity() {
    private val handler = SplanshHandler()
    private val openMain = Runnable {
        val intent2 = Intent(this, MainActivity::class.java)
        startActivity(intent2)
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splansh)
        handler.postDelayed(openMain, 3000)
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back to the screen starts a new full 3000 ms countdown.
        handler.postDelayed(openMain, 3000)
    }

    override fun onStop() {
        // Removing the pending Runnable stops MainActivity from opening while the splash screen is
        // not visible.
        handler.removeCallbacks(openMain)
        super.onStop()
    }
}
