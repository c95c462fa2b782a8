/*
 * Maps each connection state to the connect button's colour, icon and label, and triggers side
 * effects. Connected stops and then starts the view model's count down timer. Failed and every
 * other state, null included, stop the timer and broadcast ACTION_PROXY_STOP_CHANGED to the app
 * itself. Connecting only changes the button.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Intent

import androidx.lifecycle.Observer

import com.pt.android.proxy.sync.R
import com.solradex.android.bean.ConnectState
import com.solradex.android.compat.sendBroadcastSelf
import com.solradex.android.constants.Intents

class ConnectStateObserver(val fragment: AccelerateFragment) : Observer<ConnectState?> {
    override fun onChanged(state: ConnectState?) {
        when (state) {
            ConnectState.Connecting -> {
                fragment.resetBtnRippleView(R.color.radio_btn_select_bg, R.mipmap.ic_isconnected, R.string.connecting)
            }
            ConnectState.Connected -> {
                // Restart the connection timer from zero
                val accelerateViewModel = fragment.accelerateViewModel
                accelerateViewModel.stopCountDownTimer()
                accelerateViewModel.countDownTimer.start()
                fragment.resetBtnRippleView(R.color.radio_btn_select_bg, R.mipmap.ic_connected_scuess, R.string.success_connected)
            }
            ConnectState.Failed -> {
                fragment.accelerateViewModel.stopCountDownTimer()
                // The stop broadcast goes out on every Failed event, whether or not a proxy was
                // running.
                fragment.requireContext().sendBroadcastSelf(Intent(Intents.ACTION_PROXY_STOP_CHANGED))
                fragment.resetBtnRippleView(R.color.img_btn_color_red, R.mipmap.ic_unconnected, R.string.connect_failed)
            }
            else -> {
                // This branch covers Undefined, null and any other state; all of them stop the
                // proxy in the same way as a failure, but show the grey not-connected button.
                fragment.accelerateViewModel.stopCountDownTimer()
                fragment.requireContext().sendBroadcastSelf(Intent(Intents.ACTION_PROXY_STOP_CHANGED))
                fragment.resetBtnRippleView(R.color.img_btn_color_grey, R.mipmap.ic_not_connected, R.string.not_connected)
            }
        }
    }
}
