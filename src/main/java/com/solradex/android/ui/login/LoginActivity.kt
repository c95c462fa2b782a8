/*
 * Runs the login screen, which accepts either an email and password or a phone number and
 * verification code, depending on the flag vm.mailMode. Clicks are checked against the EditTexts,
 * then passed to vm.login or vm.sendSms, each of which returns a LiveData that is observed for a
 * DataResult. A successful login opens MainActivity and closes this screen. The vm.loginStatus and
 * vm.countdownStatus observers keep the login button and the code button label in step with the
 * view model. On each resume, several labels and hints are reloaded from resources.
 */
package com.solradex.android.ui.login

import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.base.BaseActivity
import com.solradex.android.base.LongToastRunnable
import com.solradex.android.bean.Token
import com.solradex.android.databinding.ActivityLoginBinding
import com.solradex.android.ui.switchlanguage.SwitchLanguageActivity
import com.solradex.android.util.DataResult
import javax.net.ssl.SSLHandshakeException

class LoginActivity : BaseActivity<ActivityLoginBinding>() {
    /**
     * The activity-scoped view model keeps the mode flag and field values across configuration
     * changes.
     */
    val vm by viewModels<LoginViewModel>()

    override fun layoutResId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
        window.statusBarColor = getColor(R.color.main_bgcolor)
        // Checks below read the EditTexts, but the request itself sends vm.txMail and
        // vm.txPassword.
        binding.setLoginViewModel(vm)
        // Steps run in order: hide the keyboard, validate in the current mode, then send the
        // request. Each failed check shows a toast and returns before any request is made.
        binding.login.setOnClickListener {
            //隐藏键盘
            if (currentFocus != null && (currentFocus!!.context
                    .getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).isActive
            ) {
                currentFocus?.let { focused ->
                    (focused.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(
                            focused.windowToken,
                            0
                        )
                }
            }
            // The identifier is required in both modes, and the message names whichever one is
            // missing.
            if (binding.editMailbox.text == null || binding.editMailbox.text!!.isEmpty()) {
                if (vm.mailMode.mValue == true) {
                    showToast(getString(R.string.enter_mailbox))
                } else {
                    showToast(getString(R.string.enter_phone_number))
                }
                return@setOnClickListener
            }
            if (binding.editPassword.text == null || binding.editPassword.text.isEmpty()) {
                if (vm.mailMode.mValue == true) {
                    showToast(getString(R.string.enter_password))
                } else {
                    showToast(getString(R.string.verification_code))
                }
                return@setOnClickListener
            }
            // In email mode the password needs at least 6 characters, so "abc12" is rejected. If
            // mValue is null, neither this check nor the code checks below run.
            if (vm.mailMode.mValue == true && binding.editPassword.text.length < 6) {
                showToast(getString(R.string.min_six_digits))
                return@setOnClickListener
            }
            // In phone mode the code must be all digits and at least 6 long. For example, "12a456"
            // fails the digit test and "12345" fails the length test. The first argument to login
            // below is true only in this mode.
            if (vm.mailMode.mValue == false) {
                if (!TextUtils.isDigitsOnly(binding.editPassword.text)) {
                    showToast(getString(R.string.verification_code_error))
                    return@setOnClickListener
                }
                if (binding.editPassword.text.length < 6) {
                    showToast(getString(R.string.verification_code_error))
                    return@setOnClickListener
                }
            }
            //登陆 判断是邮箱登陆还是手机登陆
            val liveData =
                vm.login(
                    vm.mailMode.mValue == false,
                    vm.txMail.mValue.toString(), vm.txPassword.mValue.toString()
                )
            // Each click creates a new LiveData and attaches a new observer, bound to this
            // activity's lifecycle.
            liveData.observe(this) {
                if (it is DataResult.Success) {
                    //登陆成功
                    val token: Token = it.value as Token
                    // The new task flag plus finish() means the login screen is not left behind
                    // MainActivity.
                    Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(this)
                    }
                    finish()
                }
                if (it is DataResult.Failure) {
                    // A TLS handshake failure gets its own message through LongToastRunnable;
                    // every other failure shows the generic login error.
                    if (it.throwable is SSLHandshakeException) {
                        runOnUiThread(LongToastRunnable(getString(R.string.re_download_client)))
                    } else {
                        showToast(getString(R.string.login_error))
                    }
                }
            }
        }

        // Focus moves to the code field first. Only the phone field is checked before the code is
        // requested.
        binding.sendSms.setOnClickListener {
            binding.editPassword.requestFocus()
            if (binding.editMailbox.text == null || binding.editMailbox.text!!.isEmpty()) {
                showToast(getString(R.string.enter_phone_number))
                return@setOnClickListener
            }
            vm.sendSms(vm.txMail.mValue.toString()).observe(this) {
                if (it is DataResult.Success) {
                    // On success, the view model supplies the toast text. On failure, a
                    // RuntimeException's own message is shown, and any other error gets a generic
                    // text.
                    showToast(it.value as String)
                }
                if (it is DataResult.Failure) {
                    val throwable = it.throwable
                    if (throwable is RuntimeException) {
                        showToast(throwable.message.toString())
                    } else {
                        showToast(getString(R.string.send_verification_code_error))
                    }
                }
            }
        }

        binding.switchLanguage.setOnClickListener {
            Intent(this, SwitchLanguageActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }
        // Switching mode clears both fields so input from one mode is not reused in the other.
        binding.emailLoginMode.setOnClickListener {
            vm.mailMode.set(true)
            vm.txMail.set("")
            vm.txPassword.set("")
        }
        binding.phoneLoginMode.setOnClickListener {
            vm.mailMode.set(false)
            // Phone mode also resets the send-code button state and its label.
            vm.sendSmsState.set(true)
            vm.txCodeCountdown.set(getString(R.string.send_verification_code))
            vm.txMail.set("")
            vm.txPassword.set("")
        }
        binding.passwordVisible.setOnClickListener {
            //密码可见
            val editPassword = binding.editPassword
            val passwordVisible = binding.passwordVisible
            // Only this exact hidden-password type switches to visible. Any other input type falls
            // to the else branch and becomes hidden.
            if (editPassword.inputType ==
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            ) {
                passwordVisible.setImageResource(R.mipmap.ic_password_visible)
                editPassword.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                passwordVisible.setImageResource(R.mipmap.ic_password_unvisible)
                editPassword.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Puts the cursor back at the end after changing the input type.
            editPassword.setSelection(editPassword.text.length)
        }
        // Both observers are attached only if the binding already has a lifecycle owner at this
        // point.
        if (binding.mLifecycleOwner != null) {
            vm.loginStatus.observe(this) {
                // While a login is in progress, the button is disabled so it cannot be submitted
                // again.
                if (it == true) {
                    binding.login.text = getString(R.string.logging_in)
                    //禁用按钮
                    binding.login.isEnabled = false

                } else {
                    binding.login.text = getString(R.string.login)
                    //启用按钮
                    binding.login.isEnabled = true
                }
            }
            vm.countdownStatus.observe(this) {
                // When the countdown finishes, the code button goes back to its send label.
                if (it == true) {
                    vm.txCodeCountdown.set(getString(R.string.send_verification_code))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only these three click listeners are cleared here.
        binding.login.setOnClickListener(null)
        binding.switchLanguage.setOnClickListener(null)
        binding.passwordVisible.setOnClickListener(null)
    }

    override fun onResume() {
        super.onResume()
        // These texts are read again on every resume, so returning from the language screen shows
        // the current resource strings.
        binding.switchLanguage.text = getString(R.string.switch_language)
        binding.guidingLanguage.text = getString(R.string.guiding_language)
        binding.editMailbox.hint = getString(R.string.enter_mailbox)
        binding.editPassword.hint = getString(R.string.enter_password)
        binding.login.text = getString(R.string.login)
    }
}
