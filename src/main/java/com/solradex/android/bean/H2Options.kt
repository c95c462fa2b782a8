/*
 * Holds a path and a list of hosts as mutable data fields.
 */
package com.solradex.android.bean

import androidx.annotation.Keep

@Keep
data class H2Options(var path: String, var host: ArrayList<String>)
