/*
 * Holds the state of the accelerate screen: connection state, node list, mode and an elapsed-time
 * clock, and turns repository flows into LiveData. connectState is seeded once, when the ViewModel
 * is built, from a stored flag and the active network. The countdown timer is used as a count-up
 * clock: each tick advances shared hours, minutes and seconds fields and posts the formatted text
 * to timer. stopCountDownTimer resets those fields, so a later start counts from zero.
 */
package com.solradex.android.ui.fragment.accelerate

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.solradex.android.MainApplication
import com.solradex.android.bean.ConnectState
import com.solradex.android.bean.Node
import com.solradex.android.repository.ConfigRepository
import com.solradex.android.repository.NodeRepository
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import kotlinx.coroutines.flow.collectLatest

class AccelerateViewModel : ViewModel() {
    val configRepository = ConfigRepository(MMKvUtil.kv)
    val nodeRepository = NodeRepository()

    @JvmField var modeType: ObservableField<String> = ObservableField()

    // Treat the service as connected only if it was left running and the active network is a VPN
    var connectState: MutableLiveData<ConnectState> = MutableLiveData(
        if (MMKvUtil.kv.decodeBool("vpn_service_status")) {
            val connectivityManager = ContextCompat.getSystemService(
                MainApplication.appContext, ConnectivityManager::class.java
            )!!
            // If there is no active network, the safe call yields null, null == true is false, and
            // the state falls back to Undefined.
            if (connectivityManager
                    .getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            ) ConnectState.Connected
            else ConnectState.Undefined
        } else ConnectState.Undefined
    )
    var nodesLive: ObservableField<List<Node>> = ObservableField()
    val nodeName = MutableLiveData<String>()
    val lineNodeID = MutableLiveData<String>()

    var hours = 0
    var minutes = 0
    var seconds = 0
    var timer = MutableLiveData("00:00:00")

    /**
     * With a Long.MAX_VALUE length the timer effectively never reaches onFinish, so it only stops
     * through cancel.
     */
    var countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            seconds++
            if (seconds >= 60) { // 秒数溢出到下一分钟
                seconds = 0
                minutes++
            }
            if (minutes >= 60) { // 分钟数溢出到下一小时
                minutes = 0
                hours++
            }
            // For example, hours 1, minutes 5 and seconds 9 give "01:05:09".
            val time = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            timer.postValue(time)
        }

        override fun onFinish() {
        }
    }

    /**
     * The flow is collected only while the LiveData has an active observer, and each DataResult is
     * forwarded as it arrives.
     */
    fun getGeosite(): LiveData<DataResult<String>> = liveData {
        configRepository.getGeosite()
            .collectLatest { dataResult -> emit(dataResult) }
    }

    fun getGeoIpMMDB(): LiveData<DataResult<String>> = liveData {
        configRepository.getGeoIpMMDB()
            .collectLatest { dataResult -> emit(dataResult) }
    }

    fun getGeoAsnMMDB(): LiveData<DataResult<String>> = liveData {
        configRepository.getGeoAsnMMDB()
            .collectLatest { dataResult -> emit(dataResult) }
    }

    fun getSmartConfig(): LiveData<DataResult<String>> = liveData {
        configRepository.getSmartConfig()
            .collectLatest { dataResult -> emit(dataResult) }
    }

    @Suppress("UNCHECKED_CAST")
    fun getNodes(): LiveData<DataResult<List<Node>>> = liveData {
        nodeRepository.getRemoteNodes()
            .collectLatest { dataResult -> emit(dataResult as DataResult<List<Node>>) }
    }

    /**
     * The fields are cleared here, because onTick only adds to whatever values it finds.
     */
    fun stopCountDownTimer() {
        timer.postValue("00:00:00")
        seconds = 0
        minutes = 0
        hours = 0
        countDownTimer.cancel()
    }
}
