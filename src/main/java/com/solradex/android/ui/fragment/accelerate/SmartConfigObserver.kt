/*
 * Observes a result stream and reacts only to a DataResult.Failure caused by an HTTP 401; every
 * other value, success included, is ignored. On 401 it ends the session. It shows a toast, removes
 * the stored credentials, starts LoginActivity and finishes the host activity.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Intent
import androidx.lifecycle.Observer
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import retrofit2.HttpException

class SmartConfigObserver(
    val fragment: AccelerateFragment,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // 判断 Result 的具体情况
        when (value) {
            is DataResult.Failure -> {
                // 错误处理
                val throwable: Throwable = value.throwable
                // Non-HTTP failures and other status codes fall through with no action.
                if (throwable is HttpException) {
                    if (throwable.code() == 401) {
                        // The toast, navigation and finish only happen when the fragment sits in
                        // MainActivity; the stored credentials are removed either way.
                        val mainContext =
                            (fragment.activity as? MainActivity)
                        mainContext?.showToast(fragment.getString(
                                R.string.login_expired))
                        MMKvUtil.kv.remove("access_token")
                        MMKvUtil.kv.remove("user_info")

                        val loginContext =
                            (fragment.activity as? MainActivity)
                        if (loginContext != null) {
                            // 切换到 LoginActivity
                            val intent =
                                Intent(loginContext, LoginActivity::class.java)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            loginContext.startActivity(intent)
                        }
                        //退出当前activity
                        (fragment.activity as? MainActivity)?.finish()
                    }
                }
            }
            else -> {

            }
        }
    }
}
