/*
 * Fetches the ASN database at most once per 24 hours, and rewrites the local file only when the
 * server's Etag differs from the one stored in mmkv. It emits the file path, or an empty string
 * when nothing was written. A 401 on the first request triggers one token refresh and one repeated
 * download; failures there are thrown to the caller, while other exceptions are emitted as
 * Failure.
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
 * 同步geo asn mmdb数据
 */
suspend fun ConfigRepository.syncGeoAsnMmdb(collector: FlowCollector<DataResult<*>>) {

    try {
        //1.检查本地是否有gep asn mmdb数据
        val localFileGeoAsnTime = mmkv.decodeLong("geo_asn_mmdb_last_sync_time")
        // A never-written key decodes as 0 in MMKV, so elapsed is far above 24 hours and the first
        // run downloads.
        if (localFileGeoAsnTime != -1L) {
            val elapsed = System.currentTimeMillis() - localFileGeoAsnTime
            val maxAge = TimeUnit.HOURS.toMillis(24)
            // With a sync 23 hours ago, elapsed is 82,800,000 ms, which is within 86,400,000, so no
            // request is made and an empty path is emitted.
            if (elapsed <= maxAge) {
                //1-1.有geo asn mmdb数据并且文件时间在24小时内，直接返回
                collector.emit(DataResult.Success(""))
                return
            }
        }
        val response = RetrofitFactory.instance.getService()
            .downloadResource("ASN")
            .execute()
        if (response.isSuccessful.not()) {
            // Thrown so that a 401 reaches the refresh branch below; any other status ends up as
            // Failure.
            throw HttpException(response)
        }
        val version = mmkv.decodeString("geo_asn_mmdb_version", "0")
        val remoteVersion = response.headers()["Etag"]
        // Case-sensitive match against the stored Etag, or "0" when none is stored; the unread
        // body is closed so the connection is released.
        if (version.equals(remoteVersion, ignoreCase = false)) {
            //1-2.本地版本与远程版本一致，直接返回
            response.body()?.close()
            collector.emit(DataResult.Success(""))
            return
        }
        //1-3.从网络下载geo asn mmdb文件
        val input = (response.body() as ResponseBody).byteStream()
        val target = ViewBindings.getGeoAsnMMDBFile()
        if (target.exists()) {
            target.delete()
        }
        // Version and time are recorded only after this copy finishes, so a copy that throws keeps
        // the old keys and the next call downloads again.
        input.use { target.outputStream().use { out -> it.copyTo(out) } }

        //1-4.记录本地版本
        mmkv.encode("geo_asn_mmdb_version", remoteVersion)
        //1-5.记录本地更新时间
        mmkv.encode("geo_asn_mmdb_last_sync_time", System.currentTimeMillis())
        //1-6.返回本地文件路径
        collector.emit(DataResult.Success(target.path))
    } catch (e: Exception) {
        if (e is HttpException && e.code() == 401) {
            val resp = RetrofitFactory.instance.getService()
                .refreshToken()
            if (resp.ret != 1) {
                // A refused refresh is thrown, not emitted, and leaves the function at once.
                throw DataResultException(resp.ret, resp.msg)
            }
            val response = RetrofitFactory.instance.getService()
                .downloadResource("ASN")
                .execute()
            if (response.isSuccessful.not()) {
                // No second refresh is tried; the status code and response text travel in the
                // exception.
                throw DataResultException(response.code(), "$response")
            }
            val version = mmkv.decodeString("geo_asn_mmdb_version", "0")
            val remoteVersion = response.headers()["Etag"]
            if (version.equals(remoteVersion, ignoreCase = false)) {
                response.body()?.close()
                collector.emit(DataResult.Success(""))
            } else {
                val input = (response.body() as ResponseBody).byteStream()
                val target = ViewBindings.getGeoAsnMMDBFile()
                if (target.exists()) {
                    target.delete()
                }
                input.use { target.outputStream().use { out -> it.copyTo(out) } }
                //1-4.记录本地版本
                mmkv.encode("geo_asn_mmdb_version", remoteVersion)
                //1-5.记录本地更新时间
                mmkv.encode("geo_asn_mmdb_last_sync_time", System.currentTimeMillis())
                //1-6.返回本地文件路径
                collector.emit(DataResult.Success(target.path))
            }
        } else {
            collector.emit(DataResult.Failure(e))
        }
    }
}
