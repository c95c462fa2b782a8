/*
 * Defines broadcast action strings prefixed with the package name, for proxy stop, proxy
 * configuration, geo IP and geo ASN changes.
 */
package com.solradex.android.constants

import com.solradex.android.util.packageName

object Intents {
    val ACTION_PROXY_STOP_CHANGED = "${packageName}.intent.action.PROXY_STOP_CHANGED"
    val ACTION_PROXY_CONFIG_CHANGED = "${packageName}.intent.action.PROXY_CONFIG_CHANGED"
    val ACTION_GEO_IP_CHANGED = "${packageName}.intent.action.GEO_IP_CHANGED"
    val ACTION_GEO_ASN_CHANGED = "${packageName}.intent.action.GEO_ASN_CHANGED"
}
