/*
 * Handles the result of a node list fetch. It always re-enables the node name and restores the
 * stored name, which undoes the loading state set by NodeNameClickListener. On success, the list
 * is cached in the view model's nodesLive and shown in the picker dialog. An HTTP 401 logs the
 * user out and opens LoginActivity, and any other failure shows a node error toast.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer

import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.bean.Node
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil

import retrofit2.HttpException

class NodesObserver(val fragment: AccelerateFragment) : Observer<DataResult<List<Node>>> {
    override fun onChanged(result: DataResult<List<Node>>) {
        fragment._binding?.nodeName?.isEnabled = true
        // An empty string is shown when no name is stored.
        fragment._binding?.nodeName?.text = MMKvUtil.kv.decodeString("node_name", "")
        if (result is DataResult.Success) {
            val serverNodes = result.value
            // Caching the list lets NodeNameClickListener open the dialog from it on later taps
            // without a new fetch, subject to its sync-time check.
            fragment.accelerateViewModel.nodesLive.set(serverNodes)
            // The dialog opens even when the server returns an empty list.
            fragment.showDialog(serverNodes)
        }
        if (result is DataResult.Failure) {
            val throwable = result.throwable
            if (throwable is HttpException && throwable.code() == 401) {
                (fragment.activity as? MainActivity)?.showToast(fragment.getString(R.string.login_expired))
                // The session is no longer valid, so the stored credentials are dropped
                MMKvUtil.kv.remove("access_token")
                MMKvUtil.kv.remove("user_info")
                // When the host is not a MainActivity, the credentials are still removed, but no
                // login screen opens.
                val context: Context? = fragment.activity as? MainActivity
                if (context != null) {
                    val intent = Intent(context, LoginActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                (fragment.activity as? MainActivity)?.finish()
            } else {
                (fragment.activity as? MainActivity)?.showToast(fragment.getString(R.string.get_node_error))
            }
        }
    }
}
