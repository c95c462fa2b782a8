/*
 * While the view model reports Connecting, checks up to six times, five seconds apart, whether the
 * network is reachable. It then settles the connect state to Connected or Disconnect.
 */
package com.solradex.android.ui.fragment.accelerate

import com.solradex.android.bean.ConnectState
import com.solradex.android.util.isNetworkAvailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

suspend fun AccelerateFragment.pollVpnStatus() {
    // Example: reachable on the third check means two 5 s delays, about 10 s, then Connected; six
    // failures wait about 30 s.
    for (attempt in 0 until 6) {
        if (accelerateViewModel.connectState.value ==
            ConnectState.Connecting) {
            if ("https://www.google.com".isNetworkAvailable()) {
                withContext(Dispatchers.Main) {
                    // 在主线程安全更新
                    setVpnConnected()
                }
                return
            }
            delay(5.toDuration(DurationUnit.SECONDS))
        } else {
            break // 停止检测
        }
    }
    // 如果连接状态始终未变，切换到未连接状态
    if (accelerateViewModel.connectState.value !=
        ConnectState.Connected && accelerateViewModel.connectState.value !=
        ConnectState.Undefined) {
        // Reached after a break or six failed checks. Connected and Undefined are kept, and any
        // other state becomes Disconnect.
        withContext(Dispatchers.Main) {
            // 在主线程安全更新
            setVpnDisconnected()
        }
    }
}
