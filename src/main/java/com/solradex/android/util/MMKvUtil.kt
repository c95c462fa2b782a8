/*
 * Shares the default MMKV store, fetched lazily; racing first calls may each run the initializer.
 */
package com.solradex.android.util

import com.tencent.mmkv.MMKV

class MMKvUtil {
    companion object {
        public val kv: MMKV by lazy(mode = LazyThreadSafetyMode.PUBLICATION) {
            MMKV.defaultMMKV()
        }
    }
}
