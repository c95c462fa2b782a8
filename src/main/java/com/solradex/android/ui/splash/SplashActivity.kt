/*
 * Picks the app language from the stored setting, asks for the notification permission on Android
 * 13 and above, loads hosts, and then routes to MainActivity or LoginActivity. Several keys in
 * MMKvUtil.kv tie the steps together: "language", "permissions_denied_status", "access_token" and
 * "user_info". The permission step must finish before getHosts runs, whether it is skipped,
 * granted or denied. getUserInfo runs only when no token is stored after the host load, and its
 * result decides the final screen.
 */
package com.solradex.android.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.MainApplication
import com.solradex.android.base.BaseActivity
import com.solradex.android.databinding.ActivitySplashBinding
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import com.solradex.android.util.MultiLanguageUtil
import retrofit2.HttpException
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity<ActivitySplashBinding>(),
    EasyPermissions.PermissionCallbacks {

    /**
     * Starts empty and gains the notification permission only on Android 13 and above, so on older
     * versions the request covers no permissions.
     */
    private var permissions: Array<String> = emptyArray()

    private val vm: SplashViewModel by viewModels()

    override fun layoutResId(): Int = R.layout.activity_splash

    override fun initData() {
        binding.setSplashViewModel()

        // Values 1, 2 and 3 are passed on as they are. Every other stored value falls back to 0.
        val language = MMKvUtil.kv.decodeInt("language")
        when (language) {
            1 -> {
                MultiLanguageUtil.changeLanguage(
                    this@SplashActivity,
                    1
                )
            }
            2 -> {
                MultiLanguageUtil.changeLanguage(
                    this@SplashActivity,
                    2
                )
            }
            3 -> {
                MultiLanguageUtil.changeLanguage(
                    this@SplashActivity,
                    3
                )
            }
            else -> {
                MultiLanguageUtil.changeLanguage(
                    this@SplashActivity,
                    0
                )
            }
        }

        // POST_NOTIFICATIONS exists only from API 33, which is why it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions += Manifest.permission.POST_NOTIFICATIONS
        }
        // Once the denied flag is stored, later launches skip the permission dialog and go
        // straight to getHosts.
        if (EasyPermissions.hasPermissions(
                this@SplashActivity,
                *permissions
            ) || MMKvUtil.kv.decodeBool("permissions_denied_status")
        ) {
            getHosts()
        } else {
            requestPermissions()
        }
    }

    /**
     * 请求权限
     */
    private fun requestPermissions() {
        val rationale = getString(
            R.string.dialog_permissions_rationale,
            getString(R.string.app_name)
        )
        // This uses request code 0. The answer comes back through onRequestPermissionsResult,
        // which hands it to EasyPermissions so that one of the two callbacks below runs.
        EasyPermissions.requestPermissions(
            PermissionRequest.Builder(this@SplashActivity, 0, *permissions)
                .setRationale(rationale)
                .setPositiveButtonText(R.string.btn_grant_permission)
                .setNegativeButtonText(R.string.btn_cancel)
                .setTheme(R.style.Theme_AppCompat_Light_Dialog)
                .build()
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        getHosts()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Saving the flag stops the app from asking again on every launch, and startup continues
        // exactly as it does after a grant.
        MMKvUtil.kv.encode("permissions_denied_status", true)
        getHosts()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding with this activity as the receiver is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 获取主机地址
     */
    fun getHosts() {
        // Success and Failure lead to the same routing. With a stored token the app goes to
        // MainActivity, and without one it calls getUserInfo. Any other result value is ignored.
        vm.getHosts().observe(this) {
            if (it is DataResult.Success) {
                if (MMKvUtil.kv.containsKey("access_token")) {
                    val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(mainIntent)
                    // finish() keeps the splash screen off the back stack.
                    finish()
                } else {
                    getUserInfo()
                }
            }
            if (it is DataResult.Failure) {
                if (MMKvUtil.kv.containsKey("access_token")) {
                    val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(mainIntent)
                    finish()
                } else {
                    getUserInfo()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When skipSplash is set, MainActivity is launched and the splash is finished.
        // super.onCreate still runs after that.
        if (MainApplication.skipSplash) {
            val mainIntent = Intent(this, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)
            finish()
        }
        super.onCreate(savedInstanceState)
    }

    fun getUserInfo() {
        // Success goes straight to MainActivity. Failures are sorted below, and any other result
        // value is ignored.
        vm.getUser().observe(this) {
            if (it is DataResult.Success) {
                val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mainIntent)
                finish()
            }
            if (it is DataResult.Failure) {
                // A 401 clears the stored token and user info and sends the user to LoginActivity.
                // return@observe stops the token check below from running for that result.
                if (it.throwable is HttpException && it.throwable.code() == 401) {
                    showToast(getString(R.string.login_expired))

                    MMKvUtil.kv.remove("access_token")
                    MMKvUtil.kv.remove("user_info")

                    val loginIntent = Intent(this@SplashActivity, LoginActivity::class.java)
                    loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(loginIntent)
                    finish()
                    return@observe
                }

                // For any other failure, a stored token still leads to MainActivity, and only
                // without a token does the user land on the login screen.
                if (MMKvUtil.kv.containsKey("access_token")) {
                    val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(mainIntent)
                    finish()
                } else {
                    val loginIntent = Intent(this@SplashActivity, LoginActivity::class.java)
                    loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(loginIntent)
                    finish()
                }
            }
        }
    }
}
