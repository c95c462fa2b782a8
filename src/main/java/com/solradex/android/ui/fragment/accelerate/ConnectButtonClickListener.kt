/*
 * Handles taps on the connect button, which works as a toggle on the connection state in the
 * fragment's view model. With no stored node id, it only shows a hint toast. When the state is
 * neither Connected nor Connecting, it asks for VPN permission or starts the VPN. Otherwise it
 * sets the state to Undefined, which ConnectStateObserver handles by stopping the timer and
 * broadcasting a proxy stop.
 */
package com.solradex.android.ui.fragment.accelerate

import android.net.VpnService
import android.view.View

import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.bean.ConnectState
import com.solradex.android.util.MMKvUtil

class ConnectButtonClickListener(val fragment: AccelerateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val nodeId = MMKvUtil.kv.decodeString("node_id", null)
        if (nodeId.isNullOrEmpty()) {
            (fragment.activity as? MainActivity)?.showToast(fragment.getString(R.string.hit_selected_route))
        } else if (fragment.accelerateViewModel.connectState.value != ConnectState.Connected && fragment.accelerateViewModel.connectState.value != ConnectState.Connecting) {
            // The node id is read from storage a second time; if it is empty here, the state is
            // also reset to Undefined.
            val selectedNodeId = MMKvUtil.kv.decodeString("node_id", null)
            if (selectedNodeId.isNullOrEmpty()) {
                (fragment.activity as? MainActivity)?.showToast(fragment.getString(R.string.hit_selected_route))
                fragment.accelerateViewModel.connectState.value = ConnectState.Undefined
            } else {
                // The VPN permission has to be granted first when the system asks for it
                val vpnIntent = VpnService.prepare(fragment.requireContext())
                if (vpnIntent == null) {
                    fragment.startVpn()
                } else {
                    // A non-null intent means permission is still missing, so the system dialog is
                    // launched through launcherProxy instead of starting the VPN.
                    fragment.launcherProxy.launch(vpnIntent)
                }
            }
        } else {
            fragment.accelerateViewModel.connectState.value = ConnectState.Undefined
        }
    }
}
