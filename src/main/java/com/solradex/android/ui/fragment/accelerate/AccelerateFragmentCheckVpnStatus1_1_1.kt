package com.solradex.android.ui.fragment.accelerate

import com.solradex.android.bean.ConnectState

/**
 * Must run on the main thread because it sets the LiveData value directly.
 */
public suspend fun checkVpnStatus1_1_1(self: AccelerateFragment) {
    // 在主线程安全更新
    self.accelerateViewModel.connectState.value = ConnectState.Connected
}
