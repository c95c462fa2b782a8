/*
 * Reacts to the result of the geo/ASN lookup. A non-empty success is announced to the app through
 * ACTION_GEO_ASN_CHANGED. A failure with HTTP status 401 shows a login-expired toast, removes the
 * stored token and user info, opens LoginActivity and finishes MainActivity. Other failures are
 * ignored without any message.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer

import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.compat.sendBroadcastSelf
import com.solradex.android.constants.Intents
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil

import retrofit2.HttpException

class GeoAsnObserver(val fragment: AccelerateFragment) : Observer<DataResult<String>> {
    override fun onChanged(result: DataResult<String>) {
        // An empty string counts as no result, so no broadcast is sent for it.
        if (result is DataResult.Success && result.value != "") {
            fragment.requireContext().sendBroadcastSelf(Intent(Intents.ACTION_GEO_ASN_CHANGED))
        }
        if (result is DataResult.Failure) {
            val throwable = result.throwable
            if (throwable is HttpException && throwable.code() == 401) {
                (fragment.activity as? MainActivity)?.showToast(fragment.getString(R.string.login_expired))
                // The session is no longer valid, so the stored credentials are dropped
                MMKvUtil.kv.remove("access_token")
                MMKvUtil.kv.remove("user_info")
                val context: Context? = fragment.activity as? MainActivity
                // If the fragment is not hosted by a MainActivity, no login screen opens and
                // nothing is finished, but the credentials have already been removed.
                if (context != null) {
                    val intent = Intent(context, LoginActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK lets the login screen start in its own task, while
                    // MainActivity finishes right after.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                (fragment.activity as? MainActivity)?.finish()
            }
        }
    }
}
