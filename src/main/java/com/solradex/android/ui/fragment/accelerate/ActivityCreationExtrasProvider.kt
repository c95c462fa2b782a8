/*
 * Supplies the host activity's default view-model creation extras on demand.
 */
package com.solradex.android.ui.fragment.accelerate

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 提供宿主 Activity 的默认 CreationExtras。
 */
class ActivityCreationExtrasProvider(private val fragment: Fragment) : () -> CreationExtras {
    /**
     * Looked up at each call, so it throws if the fragment is not attached.
     */
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
