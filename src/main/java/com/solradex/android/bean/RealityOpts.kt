/*
 * Carries the public-key and short-id values that a node's reality-opts JSON object holds.
 */
package com.solradex.android.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RealityOpts(
    @SerializedName("public-key") var publicKey: String,
    @SerializedName("short-id") var shortId: String
)
