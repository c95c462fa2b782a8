/*
 * Names a permission under this app's package for receiving the app's own broadcasts.
 */
package com.solradex.android.constants

import com.solradex.android.util.packageName

object Permissions {
    val RECEIVE_SELF_BROADCASTS = "${packageName}.permission.RECEIVE_BROADCASTS"
}
