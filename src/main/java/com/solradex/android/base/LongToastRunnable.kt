package com.solradex.android.base

import android.widget.Toast
import com.solradex.android.MainApplication

/**
 * Must be run on a thread with a Looper, such as via runOnUiThread.
 */
class LongToastRunnable(private val s: String) : Runnable {
    override fun run() {
        val t = Toast.makeText(
            MainApplication.appContext,
            s,
            Toast.LENGTH_LONG
        )
        t.show()
    }
}
