package com.solradex.android.repository

import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Holds the MMKV store that the sync extension functions read and write their version and
 * sync-time keys in.
 */
class ConfigRepository(
    var mmkv: MMKV
) {
    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

}
