/*
 * Backs a login screen: data-binding fields hold the inputs, send-button state and countdown text,
 * while login and sendSms wrap TokenRepository flows in LiveData that re-emits each result. One
 * shared CountDownTimer links them: sendSms disables sending and starts it, and both the timer's
 * finish and the start of a login re-enable sending and post countdownStatus true.
 */
package com.solradex.android.ui.login

import android.os.CountDownTimer
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.solradex.android.repository.TokenRepository
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

class LoginViewModel : ViewModel() {

    val tokenRepository = TokenRepository(MMKvUtil.kv)

    @JvmField var mailMode: ObservableField<Boolean> = ObservableField(true)

    @JvmField var sendSmsState: ObservableField<Boolean> = ObservableField(true)

    @JvmField var txCodeCountdown: ObservableField<String> = ObservableField()

    @JvmField var txMail: ObservableField<String> = ObservableField()

    @JvmField var txPassword: ObservableField<String> = ObservableField()

    val loginStatus = MutableLiveData<Boolean>()

    val countdownStatus = MutableLiveData<Boolean>()

    // 60-second countdown before another SMS code may be requested
    var countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            sendSmsState.set(true)
            countdownStatus.postValue(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 58400 ms left shows "58".
            txCodeCountdown.set((millisUntilFinished / 1000).toString())
        }
    }

    override fun onCleared() {
        // Cancelling stops the timer from writing to these fields after the ViewModel is gone.
        countDownTimer.cancel()
    }

    fun login(
        isPhone: Boolean,
        account: String,
        pwd: String
    ) = liveData {
        tokenRepository.login(
            isPhone,
            account,
            pwd,
            ""
        )
            .onStart {
                // Stops any running SMS countdown before the login request runs, so no further
                // ticks update the code field during login; sending is allowed again, as at its end.
                countDownTimer.cancel()
                countDownTimer.onFinish()
                // Set true as a login begins; only a Failure result sets it back to false.
                loginStatus.postValue(true)
            }.collectLatest {
                if (it is DataResult.Failure) {
                    loginStatus.postValue(false)
                }
                emit(it)
            }
    }

    fun sendSms(mobile: String) = liveData {
        tokenRepository.sendSmsCode(mobile)
            .onStart {
                sendSmsState.set(false)
                countDownTimer.start()
            }.collectLatest {
                if (it is DataResult.Failure) {
                    // Sending is re-enabled at once, but the timer keeps running, so its onFinish
                    // still fires later and posts countdownStatus.
                    sendSmsState.set(true)
                }
                emit(it)
            }
    }
}
