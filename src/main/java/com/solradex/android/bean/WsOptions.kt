/*
 * Holds path, early-data and header options read by Gson, mapping hyphenated JSON keys onto Kotlin
 * property names.
 */
package com.solradex.android.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WsOptions(
    var path: String,
    @SerializedName("max-early-data")
    var maxEarlyData: String,
    @SerializedName("early-data-header-name")
    var earlyDataHeaderName: String,
    var headers: HashMap<String, String>,
)
