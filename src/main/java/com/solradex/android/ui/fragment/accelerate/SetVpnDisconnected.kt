/*
 * Sets the connect state to Disconnect; pollVpnStatus calls it on Main.
 */
package com.solradex.android.ui.fragment.accelerate

import com.solradex.android.bean.ConnectState

suspend fun AccelerateFragment.setVpnDisconnected() {
    // 在主线程安全更新
    accelerateViewModel.connectState.value = ConnectState.Disconnect
}
