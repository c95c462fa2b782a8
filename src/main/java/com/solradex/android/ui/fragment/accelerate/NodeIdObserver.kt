/*
 * Stores a newly selected node id. When the proxy is connected or connecting, it also broadcasts
 * ACTION_PROXY_CONFIG_CHANGED and starts the VPN again on the IO dispatcher.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.solradex.android.bean.ConnectState
import com.solradex.android.compat.sendBroadcastSelf
import com.solradex.android.constants.Intents
import com.solradex.android.util.MMKvUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NodeIdObserver(val fragment: AccelerateFragment) : Observer<String> {
    override fun onChanged(id: String) {
        // An id equal to the stored one ends here, with an empty string as the default when
        // nothing is stored, so repeated emissions of the same id cause no restart.
        if (MMKvUtil.kv.decodeString("node_id", "") == id) {
            return
        }
        MMKvUtil.kv.encode("node_id", id)
        // A running proxy has to pick up the newly selected node
        if (fragment.accelerateViewModel.connectState.value == ConnectState.Connected || fragment.accelerateViewModel.connectState.value == ConnectState.Connecting) {
            fragment.requireContext().sendBroadcastSelf(Intent(Intents.ACTION_PROXY_CONFIG_CHANGED))
            // The coroutine is tied to the fragment's lifecycleScope and runs startVpn off the
            // main thread.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.startVpn()
            }
        }
    }
}
