/*
 * Launches a coroutine that sends the current time in milliseconds to the channel every period ms
 * until its job stops. Any exception, including cancellation or a closed channel, ends the loop
 * silently.
 */
@file:JvmName("TickerKt")

package com.solradex.android.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

fun CoroutineScope.ticker(channel: Channel<Long>, period: Long) {
    launch {
        try {
            while (coroutineContext[Job]?.isActive != false) {
                channel.send(System.currentTimeMillis())
                delay(period)
            }
        } catch (e: Exception) {
        }
    }
}
