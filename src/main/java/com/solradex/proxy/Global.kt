package com.solradex.proxy

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The proxy module's application-wide coroutine scope, and the application it runs in.
 */
object Global : CoroutineScope {
    lateinit var application_: Application

    override val coroutineContext = SupervisorJob() + Dispatchers.IO
}
