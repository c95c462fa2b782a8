/*
 * Generic envelope that every suspend call in ApiService decodes into; data is nullable because a
 * reply may carry none.
 */
package com.solradex.android.network

import androidx.annotation.Keep

@Keep
data class BaseResp<T>(
    var ret: Int = -1,
    var msg: String,
    var data: T?,
)
