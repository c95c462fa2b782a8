/*
 * Keeps the country IP database file current. It skips the network when the last sync was within
 * 24 hours, downloads the Country resource otherwise, and replaces the local file only when the
 * response Etag differs from the stored version. The emitted Success holds the new file path, or
 * an empty string when the existing file stays. A 401 leads to one token refresh followed by one
 * repeated download.
 */
package com.solradex.android.repository

import androidx.viewbinding.ViewBindings
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.util.DataResult
import com.solradex.android.util.DataResultException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * 同步geo ip mmdb数据
 */
suspend fun ConfigRepository.syncGeoIpMmdb(collector: FlowCollector<DataResult<*>>) {

    try {
        //1.检查本地是否有gep ip mmdb数据
        val localFileGeoIpTime = mmkv.decodeLong("geo_ip_mmdb_last_sync_time")
        // Missing keys decode as 0 in MMKV, so a device that never synced sees a huge elapsed time
        // and fetches.
        if (localFileGeoIpTime != -1L) {
            val elapsed = System.currentTimeMillis() - localFileGeoIpTime
            val maxAge = TimeUnit.HOURS.toMillis(24)
            // Exactly 24 hours still counts as fresh: 86,400,000 ms elapsed skips the request.
            if (elapsed <= maxAge) {
                //1-1.有geo ip mmdb数据并且文件时间在24小时内，直接返回
                collector.emit(DataResult.Success(""))
                return
            }
        }
        val response = RetrofitFactory.instance.getService()
            .downloadResource("Country")
            .execute()
        if (response.isSuccessful.not()) {
            throw HttpException(response)
        }
        val version = mmkv.decodeString("geo_ip_mmdb_version", "0")
        val remoteVersion = response.headers()["Etag"]
        // A matching Etag means the file on disk is current; the body is closed unread to free the
        // connection.
        if (version.equals(remoteVersion, ignoreCase = false)) {
            //1-2.本地版本与远程版本一致，直接返回
            response.body()?.close()
            collector.emit(DataResult.Success(""))
            return
        }
        //1-3.从网络下载geo ip mmdb文件
        val input = (response.body() as ResponseBody).byteStream()
        val target = ViewBindings.getGeoIpMMDBFile()
        if (target.exists()) {
            target.delete()
        }
        // use closes the network stream and the file output even if copyTo throws; the mmkv keys
        // below are updated only afterwards.
        input.use { target.outputStream().use { out -> it.copyTo(out) } }

        //1-4.记录本地版本
        mmkv.encode("geo_ip_mmdb_version", remoteVersion)
        //1-5.记录本地更新时间
        mmkv.encode("geo_ip_mmdb_last_sync_time", System.currentTimeMillis())
        //1-6.返回本地文件路径
        collector.emit(DataResult.Success(target.path))
    } catch (e: Exception) {
        // The refresh and the repeat run inside the catch, so their own exceptions are not caught
        // here and reach the catch in synced.
        if (e is HttpException && e.code() == 401) {
            val resp = RetrofitFactory.instance.getService()
                .refreshToken()
            if (resp.ret != 1) {
                throw DataResultException(resp.ret, resp.msg)
            }
            val response = RetrofitFactory.instance.getService()
                .downloadResource("Country")
                .execute()
            if (response.isSuccessful.not()) {
                throw DataResultException(response.code(), "$response")
            }
            val version = mmkv.decodeString("geo_ip_mmdb_version", "0")
            val remoteVersion = response.headers()["Etag"]
            if (version.equals(remoteVersion, ignoreCase = false)) {
                response.body()?.close()
                collector.emit(DataResult.Success(""))
            } else {
                val input = (response.body() as ResponseBody).byteStream()
                val target = ViewBindings.getGeoIpMMDBFile()
                if (target.exists()) {
                    target.delete()
                }
                input.use { target.outputStream().use { out -> it.copyTo(out) } }
                //1-4.记录本地版本
                mmkv.encode("geo_ip_mmdb_version", remoteVersion)
                //1-5.记录本地更新时间
                mmkv.encode("geo_ip_mmdb_last_sync_time", System.currentTimeMillis())
                //1-6.返回本地文件路径
                collector.emit(DataResult.Success(target.path))
            }
        } else {
            collector.emit(DataResult.Failure(e))
        }
    }
}
