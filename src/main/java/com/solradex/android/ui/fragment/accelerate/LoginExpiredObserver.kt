/*
 * Watches a DataResult of any value type and logs the user out when a failure carries HTTP status
 * 401. In that case it shows a toast, removes the stored access token and user info, starts
 * LoginActivity and finishes MainActivity. Successes and all other failures are ignored. The star
 * projection lets one observer serve results of any type.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer

import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil

import retrofit2.HttpException

class LoginExpiredObserver(val fragment: AccelerateFragment) : Observer<DataResult<*>> {
    override fun onChanged(result: DataResult<*>) {
        if (result is DataResult.Failure) {
            val throwable = result.throwable
            if (throwable is HttpException && throwable.code() == 401) {
                (fragment.activity as? MainActivity)?.showToast(fragment.getString(R.string.login_expired))
                // The session is no longer valid, so the stored credentials are dropped
                MMKvUtil.kv.remove("access_token")
                MMKvUtil.kv.remove("user_info")
                // The activity is used as the launch context; when it is not a MainActivity, the
                // credentials are still removed but the screen does not change.
                val context: Context? = fragment.activity as? MainActivity
                if (context != null) {
                    val intent = Intent(context, LoginActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                (fragment.activity as? MainActivity)?.finish()
            }
        }
    }
}
