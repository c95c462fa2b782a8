/*
 * Turns the host and user repository flows into LiveData for the splash screen. Each call builds a
 * new liveData block that collects the repository flow and emits every value while the block is
 * observed.
 */
package com.solradex.android.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.solradex.android.repository.HostRepository
import com.solradex.android.repository.UserRepository
import com.solradex.android.util.MMKvUtil
import kotlinx.coroutines.flow.collectLatest

class SplashViewModel : ViewModel() {

    private val hostRepository = HostRepository(MMKvUtil.kv)
    private val userRepository = UserRepository(MMKvUtil.kv)

    fun getHosts() = liveData {
        hostRepository.getHosts().collectLatest { emit(it) }
    }

    fun getUser() = liveData {
        userRepository.getRemoteUser().collectLatest { emit(it) }
    }
}
