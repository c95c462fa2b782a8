/*
 * Opens the node picker when the node name is tapped. If the cached node list is fresh, that list
 * is used. Otherwise the name is disabled, a loading label is shown, and the nodes are fetched
 * through the view model, with the result handed to NodesObserver.
 */
package com.solradex.android.ui.fragment.accelerate

import android.view.View

import com.pt.android.proxy.sync.R
import com.solradex.android.util.MMKvUtil

import java.util.concurrent.TimeUnit

class NodeNameClickListener(val fragment: AccelerateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val nodes = fragment.accelerateViewModel.nodesLive.get()
        val lastSyncTime = MMKvUtil.kv.decodeLong("node_last_sync_time")
        // Cached nodes are reused while they were synced less than an hour ago
        if (!nodes.isNullOrEmpty() && (lastSyncTime == -1L || System.currentTimeMillis() - lastSyncTime < TimeUnit.HOURS.toMillis(1L))) {
            fragment.showDialog(nodes)
        } else {
            fragment._binding?.nodeName?.isEnabled = false
            fragment._binding?.nodeName?.text = fragment.getString(R.string.loading_node)
            fragment.accelerateViewModel.getNodes().observe(fragment.viewLifecycleOwner, NodesObserver(fragment))
        }
    }
}
