/*
 * Holds HTTP settings: a list of paths, a method, and headers that each map to several values.
 */
package com.solradex.android.bean

import androidx.annotation.Keep

@Keep
data class HttpOptions(
    var path: ArrayList<String>,
    var method: String,
    var headers: HashMap<String, ArrayList<String>>
)
