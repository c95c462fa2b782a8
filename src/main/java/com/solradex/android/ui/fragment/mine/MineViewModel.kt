/*
 * Hands user data from UserRepository, backed by MMKV, to the UI as LiveData, passing on every
 * DataResult the repository flows produce.
 */
package com.solradex.android.ui.fragment.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.solradex.android.bean.UserInfo
import com.solradex.android.repository.UserRepository
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil

import kotlinx.coroutines.flow.collectLatest

class MineViewModel : ViewModel() {

    private val userRepository = UserRepository(MMKvUtil.kv)

    /**
     * Each call builds a new LiveData, so its flow runs again for every call.
     */
    fun getUser() = liveData<DataResult<UserInfo>> {
        userRepository.getRemoteUser().collectLatest { result -> emit(result) }
    }

    fun getTgGroupLink() = liveData<DataResult<String>> {
        userRepository.getTgGroupLink().collectLatest { result -> emit(result) }
    }

}
