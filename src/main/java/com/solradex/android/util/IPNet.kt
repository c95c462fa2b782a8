/*
 * Holds an IP address string and an integer prefix, compared by value.
 */
package com.solradex.android.util

data class IPNet(
    val ip: String,
    val prefix: Int,
)
