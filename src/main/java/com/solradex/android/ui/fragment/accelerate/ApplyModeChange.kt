/*
 * Applies a chosen proxy mode to the app and screen. While connecting or connected it broadcasts a
 * config change. It then records and saves the mode, and closes the selection sheet.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Intent
import com.solradex.android.bean.ConnectState
import com.solradex.android.compat.sendBroadcastSelf
import com.solradex.android.constants.Intents
import com.solradex.android.util.MMKvUtil

suspend fun AccelerateFragment.applyModeChange(
    resId: Int,
    modeTypeName: String,
    ) {
    if (accelerateViewModel.connectState.value ==
        ConnectState.Connecting || accelerateViewModel.connectState.value ==
        ConnectState.Connected) {
        requireContext().sendBroadcastSelf(Intent(Intents.ACTION_PROXY_CONFIG_CHANGED))
    }
    accelerateViewModel.modeType.set(modeTypeName)
    // Saved under mode_type, which NodeModeClickListener reads to preselect the sheet.
    MMKvUtil.kv.encode("mode_type", modeTypeName)
    bottomSheetDialog?.dismiss()
    _binding?.let { binding ->
        binding.nodeMode.text = getString(resId)
    }
}
