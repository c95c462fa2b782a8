/*
 * Waits one second, then on the main thread stops the countdown, marks the state Connecting and
 * polls the VPN status on the IO dispatcher.
 */
package com.solradex.android.ui.fragment.accelerate

import com.solradex.android.bean.ConnectState
import com.solradex.proxy.util.lifecycleScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun AccelerateFragment.sleepAndCheckVpnStatus() {
    Thread.sleep(TimeUnit.SECONDS.toMillis(1))
    // launch returns at once, so this function ends before polling starts.
    lifecycleScope.launch(Dispatchers.Main) {

        // 停止计时器
        accelerateViewModel.stopCountDownTimer()
        accelerateViewModel.connectState.value = ConnectState.Connecting
        withContext(Dispatchers.IO) {
            pollVpnStatus()
        }
    }

}
