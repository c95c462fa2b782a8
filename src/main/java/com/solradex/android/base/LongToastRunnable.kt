/*
 * Shows a long toast of its text through the application context each time it runs, so it can be
 * posted to the main thread.
 */
package com.solradex.android.base

import android.widget.Toast
import com.solradex.android.MainApplication

class LongToastRunnable(private val text: String) : Runnable {
    override fun run() {
        val toast = Toast.makeText(
            MainApplication.appContext,
            text,
            Toast.LENGTH_LONG
        )
        toast.show()
    }
}
