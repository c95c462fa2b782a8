/*
 * Keeps the smart configuration text in mmkv, refreshing it from the SMART resource at most once
 * an hour and only when the Etag changes. Unlike the geo syncs, the body is stored as a string
 * under smart_config_data and emitted itself, so an empty Success means callers keep the stored
 * text. A 401 gets one token refresh and one repeated request.
 */
package com.solradex.android.repository

import com.solradex.android.network.RetrofitFactory
import com.solradex.android.util.DataResult
import com.solradex.android.util.DataResultException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.HttpException

suspend fun ConfigRepository.syncSmartConfig(collector: FlowCollector<DataResult<*>>) {
    try {
        //1.检查本地是否有smart配置数据
        val localSmartConfigTime = mmkv.decodeLong("smart_config_last_sync_time")
        if (localSmartConfigTime != -1L) {
            val elapsed = System.currentTimeMillis() - localSmartConfigTime
            // One hour here, against 24 for the geo files: 3,600,000 ms, so a sync 59 minutes ago
            // (3,540,000 ms) returns without a request.
            val maxAge = TimeUnit.HOURS.toMillis(1)
            if (elapsed <= maxAge) {
                //1-1.有smart配置数据并且文件时间在1小时内，直接返回
                collector.emit(DataResult.Success(""))
                return
            }
        }
        //2.从互联网下载smart配置数据
        val response = RetrofitFactory.instance.getService()
            .downloadResource("SMART")
            .execute()
        if (response.isSuccessful.not()) {
            throw HttpException(response)
        }
        //3.判断远程版本是否和本地版本一致
        val version = mmkv.decodeString("smart_config_version", "0")
        val remoteVersion = response.headers()["Etag"]
        // The stored version defaults to "0", so a first fetch stores whatever the server returns;
        // on a match the body is closed unread.
        if (version.equals(remoteVersion, ignoreCase = false)) {
            //3-1.本地版本与远程版本一致，直接返回
            response.body()?.close()
            collector.emit(DataResult.Success(""))
            return
        }
        //4.远程版本和本地版本不一致，读取远程配置
        val yamlContent = (response.body() as ResponseBody).string()
        //5.记录本地版本号
        mmkv.encode("smart_config_version", remoteVersion)
        //6.记录配置内容
        mmkv.encode("smart_config_data", yamlContent)
        //7.记录本次配置从互联网下载的时间
        mmkv.encode("smart_config_last_sync_time", System.currentTimeMillis())
        //8.返回配置内容
        collector.emit(DataResult.Success(yamlContent))
    } catch (e: Exception) {
        // Only a 401 from the first request is retried; the retry writes the same three keys as
        // the main path.
        if (e is HttpException && e.code() == 401) {
            val resp = RetrofitFactory.instance.getService()
                .refreshToken()
            if (resp.ret != 1) {
                // Throwing here ends the sync; the catch in synced emits it as Failure.
                throw DataResultException(resp.ret, resp.msg)
            }
            val response = RetrofitFactory.instance.getService()
                .downloadResource("SMART")
                .execute()
            if (response.isSuccessful.not()) {
                throw DataResultException(response.code(), "$response")
            }
            val version = mmkv.decodeString("smart_config_version", "0")
            val remoteVersion = response.headers()["Etag"]
            if (version.equals(remoteVersion, ignoreCase = false)) {
                response.body()?.close()
                collector.emit(DataResult.Success(""))
            } else {
                // string() reads the whole body into memory and closes it, so no separate close is
                // needed on this path.
                val yamlContent = (response.body() as ResponseBody).string()
                mmkv.encode("smart_config_version", remoteVersion)
                mmkv.encode("smart_config_data", yamlContent)
                mmkv.encode("smart_config_last_sync_time", System.currentTimeMillis())
                collector.emit(DataResult.Success(yamlContent))
            }
        } else {
            collector.emit(DataResult.Failure(e))
        }
    }
}
