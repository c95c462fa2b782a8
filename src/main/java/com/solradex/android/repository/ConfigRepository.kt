/*
 * Gives callers four cold flows, one per remote resource; collecting one runs the matching sync
 * function on Dispatchers.Default, where it checks timestamps and versions in the shared mmkv
 * store before any download, and exceptions that escape the sync are turned into Failure.
 */
package com.solradex.android.repository

import com.tencent.mmkv.MMKV
import com.solradex.android.util.DataResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ConfigRepository(
    var mmkv: MMKV
) {
    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    /**
     * Each call returns a new flow and nothing runs until it is collected, so every collection
     * repeats the freshness checks.
     */
    fun getSmartConfig() = synced { syncSmartConfig(it) }

    fun getGeoIpMMDB() = synced { syncGeoIpMmdb(it) }

    fun getGeoAsnMMDB() = synced { syncGeoAsnMmdb(it) }

    fun getGeosite() = synced { syncGeosite(it) }

    /**
     * Runs one sync function on defaultDispatcher; what it throws (a refused token refresh) reaches
     * the collector as Failure.
     */
    @Suppress("UNCHECKED_CAST")
    private fun synced(sync: suspend (FlowCollector<DataResult<*>>) -> Unit): Flow<DataResult<String>> =
        flow<DataResult<*>> { sync(this) }
            .flowOn(defaultDispatcher)
            .catch { emit(DataResult.Failure(it as Exception)) } as Flow<DataResult<String>>
}
