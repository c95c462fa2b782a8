/*
 * Refreshes geosite.dat in the app's files directory. A sync within the last 24 hours, or an Etag
 * equal to the stored geo_site_version, ends with an empty Success and no write. Otherwise the
 * body is streamed to the file, the Etag and sync time are stored, and the path is emitted. An
 * HTTP 401 from the first request gets one token refresh and one more download, whose failures are
 * thrown rather than emitted.
 */
package com.solradex.android.repository

import com.solradex.android.MainApplication
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.util.DataResult
import com.solradex.android.util.DataResultException
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.HttpException

/**
 * 同步Geosite数据
 */
suspend fun ConfigRepository.syncGeosite(collector: FlowCollector<DataResult<*>>) {

    try {
        //1.检查本地是否有geosite数据
        val localFileGeoSiteTime = mmkv.decodeLong("geo_site_last_sync_time")
        // A key that was never written decodes as 0 in MMKV, so the elapsed time is enormous and a
        // download follows.
        if (localFileGeoSiteTime != -1L) {
            val elapsed = System.currentTimeMillis() - localFileGeoSiteTime
            val maxAge = TimeUnit.HOURS.toMillis(24)
            // elapsed at or under 86,400,000 ms counts as fresh; for example, 10 hours ago (36,000,000)
            // emits an empty path.
            if (elapsed <= maxAge) {
                //1-1.有GeoSite数据并且文件时间在24小时内，直接返回
                collector.emit(DataResult.Success(""))
                return
            }
        }
        val response = RetrofitFactory.instance.getService()
            .downloadResource("Geosite")
            .execute()
        if (response.isSuccessful.not()) {
            throw HttpException(response)
        }
        val version = mmkv.decodeString("geo_site_version", "0")
        val remoteVersion = response.headers()["Etag"]
        // Only an exact match skips the write; with the default "0" stored, the first sync
        // downloads unless the server sends that same tag.
        if (version.equals(remoteVersion, ignoreCase = false)) {
            //1-2.本地版本与远程版本一致，直接返回
            response.body()?.close()
            collector.emit(DataResult.Success(""))
            return
        }
        //1-3.从网络下载GeoSite.dat文件
        val input = (response.body() as ResponseBody).byteStream()
        val target = File(MainApplication.appContext.filesDir, "geosite.dat")
        if (target.exists()) {
            target.delete()
        }
        // Because the version and time are stored after this line, a failed copy leaves the old
        // values and the next call retries the download.
        input.use { target.outputStream().use { out -> it.copyTo(out) } }

        //1-4.记录本地版本
        mmkv.encode("geo_site_version", remoteVersion)
        //1-5.记录本地更新时间
        mmkv.encode("geo_site_last_sync_time", System.currentTimeMillis())
        //1-6.返回本地文件路径
        collector.emit(DataResult.Success(target.path))
    } catch (e: Exception) {
        // The repeat skips the time check, which had already failed to find a fresh copy before
        // the first request.
        if (e is HttpException && e.code() == 401) {
            val resp = RetrofitFactory.instance.getService()
                .refreshToken()
            if (resp.ret != 1) {
                throw DataResultException(resp.ret, resp.msg)
            }
            val response = RetrofitFactory.instance.getService()
                .downloadResource("Geosite")
                .execute()
            if (response.isSuccessful.not()) {
                // Unlike the first attempt, a failing status here becomes a DataResultException
                // rather than an HttpException, so it is not handled as a 401 again.
                throw DataResultException(response.code(), "$response")
            }
            val version = mmkv.decodeString("geo_site_version", "0")
            val remoteVersion = response.headers()["Etag"]
            if (version.equals(remoteVersion, ignoreCase = false)) {
                response.body()?.close()
                collector.emit(DataResult.Success(""))
            } else {
                val input = (response.body() as ResponseBody).byteStream()
                val target = File(MainApplication.appContext.filesDir, "geosite.dat")
                if (target.exists()) {
                    target.delete()
                }
                input.use { target.outputStream().use { out -> it.copyTo(out) } }
                //1-4.记录本地版本
                mmkv.encode("geo_site_version", remoteVersion)
                //1-5.记录本地更新时间
                mmkv.encode("geo_site_last_sync_time", System.currentTimeMillis())
                //1-6.返回本地文件路径
                collector.emit(DataResult.Success(target.path))
            }
        } else {
            collector.emit(DataResult.Failure(e))
        }
    }
}
