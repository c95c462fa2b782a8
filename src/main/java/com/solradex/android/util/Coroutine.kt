/*
 * Cancels the scope's Job, then blocks this thread until it completes; a scope without a Job
 * throws.
 */
@file:JvmName("CoroutineKt")

package com.solradex.android.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

fun cancelAndJoinBlocking(scope: CoroutineScope) {
    runBlocking {
        scope.coroutineContext.job.cancel()
        scope.coroutineContext.job.join()
    }
}
