@file:JvmName("NetworkKt")

package com.solradex.android.util

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/**
 * Whether the host of this URL accepts a TCP connection on its port (the scheme's default when the
 * URL names none) within three seconds. Blocks, so call it off the main thread.
 */
fun String.isNetworkAvailable(): Boolean = try {
    val uri = URI(this)
    val port = if (uri.port != -1) uri.port else if (uri.scheme == "http") 80 else 443
    Socket().use { it.connect(InetSocketAddress(uri.host, port), 3000) }
    true
} catch (e: Exception) {
    false
}
