/*
 * Provides two extension helpers: one copies an ancestor's hint into EditorInfo when an input
 * connection exists, and the other sends a broadcast restricted to this app.
 */
package com.solradex.android.compat

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.WithHint
import com.solradex.android.constants.Permissions

// Fills in a missing hint from the nearest ancestor that provides one.
fun View.onCreateInputConnection(outAttrs: EditorInfo, connection: InputConnection?) {
    // Acts only when a connection exists and no hint is set; the walk stops at the first WithHint
    // ancestor or at the first parent that is not a View.
    if (connection != null && outAttrs.hintText == null) {
        var parent: ViewParent? = this.parent
        while (parent is View) {
            if (parent is WithHint) {
                outAttrs.hintText = parent.hint
                return
            }
            parent = parent.getParent()
        }
    }
}

fun Context.sendBroadcastSelf(intent: Intent) {
    // setPackage limits delivery to this app's package, and receivers must also hold the given
    // permission.
    sendBroadcast(intent.setPackage(packageName), Permissions.RECEIVE_SELF_BROADCASTS)
}
