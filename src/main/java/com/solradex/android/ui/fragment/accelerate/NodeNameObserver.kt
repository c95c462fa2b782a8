/*
 * Shows each emitted node name in the fragment's binding and saves it under node_name, writing
 * only when it differs from the stored value.
 */
package com.solradex.android.ui.fragment.accelerate

import androidx.lifecycle.Observer

import com.solradex.android.util.MMKvUtil

class NodeNameObserver(val fragment: AccelerateFragment) : Observer<String> {
    override fun onChanged(name: String) {
        fragment._binding?.nodeName?.text = name
        if (MMKvUtil.kv.decodeString("node_name", "") != name) {
            MMKvUtil.kv.encode("node_name", name)
        }
    }
}
