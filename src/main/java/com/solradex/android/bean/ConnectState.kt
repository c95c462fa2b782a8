/*
 * Connection states; @Keep stops code shrinking from renaming these constants.
 */
package com.solradex.android.bean

import androidx.annotation.Keep

@Keep
enum class ConnectState {
    Undefined,
    Connecting,
    Connected,
    Disconnect,
    Failed
}
