/*
 * Handles the result of a node-list request for the accelerate screen. On success it puts the list
 * into the view model's nodesLive holder and passes it to onNodes. On failure it shows a toast. A
 * 401 HTTP response also clears the stored access_token and user_info and swaps MainActivity for
 * LoginActivity before onError runs.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Intent
import androidx.lifecycle.Observer
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.bean.Node
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import retrofit2.HttpException

/**
 * Observes Any? so it can be attached to any source; values that are neither DataResult.Success
 * nor DataResult.Failure are ignored.
 */
class LineSwitchObserver(
    private val fragment: AccelerateFragment,
    private val onNodes: (List<Node>) -> Unit,
    private val onError: (Throwable) -> Unit
) : Observer<Any?> {

    override fun onChanged(result: Any?) {
        if (result is DataResult.Success<*>) {
            val nodes = result.value as List<Node>
            val nodesLive = fragment.accelerateViewModel.nodesLive
            // nodesLive is set before onNodes is called.
            nodesLive.set(nodes)

            onNodes(nodes)
        }
        if (result is DataResult.Failure) {
            when (val throwable = result.throwable) {
                is HttpException -> {
                    if (401 == throwable.code()) {
                        (fragment.activity as? MainActivity)?.showToast(
                            fragment.getString(
                                R.string.login_expired
                            )
                        )
                        // Removing both keys signs the user out locally before the login screen
                        // opens.
                        MMKvUtil.kv.remove("access_token")
                        MMKvUtil.kv.remove("user_info")

                        (fragment.activity as? MainActivity)?.apply {
                            // The new task flag starts LoginActivity from the activity context,
                            // and finish removes MainActivity so back does not return to it.
                            startActivity(Intent(this, LoginActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            })
                            finish()
                        }
                    } else {
                        (fragment.activity as? MainActivity)?.showToast(
                            fragment.getString(
                                R.string.get_node_error
                            )
                        )
                    }
                }
                else -> {
                    (fragment.activity as? MainActivity)?.showToast(
                        fragment.getString(R.string.get_node_error)
                    )
                }
            }

            // onError runs for every failure, including after a 401 has finished the activity; a
            // null throwable becomes a RuntimeException with the toast's message.
            onError(result.throwable ?: RuntimeException(fragment.getString(R.string.get_node_error)))
        }
    }

}
