@file:JvmName("LifecycleScopeKt")

package com.solradex.proxy.util

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope

/**
 * The coroutine scope of this owner's lifecycle, cancelled when it is destroyed.
 */
val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() = lifecycle.coroutineScope
