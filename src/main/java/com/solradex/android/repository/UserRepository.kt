/*
 * Fetches the current user and a group link from the remote service, each exposed as a cold Flow
 * that emits one DataResult. Both methods first require a stored access_token, then call the
 * service; a 401 HttpException triggers one token refresh, stores the new token and retries the
 * call once. Only the user call caches its result in MMKV under "user_info". Upstream work runs on
 * Dispatchers.Default through flowOn, and a downstream catch turns anything still thrown into a
 * Failure.
 */
package com.solradex.android.repository

import android.os.Parcelable
import android.util.Log
import com.google.gson.JsonElement
import com.solradex.android.bean.UserInfo
import com.tencent.mmkv.MMKV
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.util.DataResult
import com.solradex.android.util.DataResultException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException

/**
 * mmKv is the shared store both flows read and write: access_token is checked and replaced, and
 * user_info is overwritten on each successful user fetch.
 */
class UserRepository(var mmKv: MMKV) {

    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    suspend fun getRemoteUser(): Flow<DataResult<UserInfo>> = flow {
        try {
            // A missing token throws an exception that is not an HttpException, so the catch below
            // emits Failure at once without trying a refresh.
            if (!mmKv.containsKey("access_token")) throw DataResultException(0, "token is null")
            val resp = RetrofitFactory.instance.getService().getUser()
            if (resp.ret == 1) {
                mmKv.encode("user_info", resp.data as Parcelable)
                emit(DataResult.Success(resp.data as UserInfo))
            } else throw DataResultException(resp.ret, resp.msg)
        } catch (e: Exception) {
            // Only a 401 refreshes. Any other error is emitted directly. Exceptions thrown inside
            // this branch escape to the downstream catch instead.
            if (e is HttpException && e.code() == 401) {
                //refresh access_token
                val resp = RetrofitFactory.instance.getService().refreshToken()
                if (resp.ret == 1) {
                    mmKv.encode("access_token", resp.data as Parcelable)
                    //retry
                    val retryResp = RetrofitFactory.instance.getService().getUser()
                    if (retryResp.ret == 1) {
                        mmKv.encode("user_info", retryResp.data as Parcelable)
                        emit(DataResult.Success(retryResp.data as UserInfo))
                    } else throw DataResultException(retryResp.ret, retryResp.msg)
                } else throw DataResultException(resp.ret, resp.msg)
            } else emit(DataResult.Failure(e))
        }
    }.flowOn(defaultDispatcher).catch {
        // This catch sits after flowOn, so it runs in the collector's context. It only sees errors
        // raised inside the 401 branch.
        Log.e("test", "user-error", it)
        emit(DataResult.Failure(it as Exception))
    }

    /**
     * Follows the same token, refresh and retry sequence as getRemoteUser, but nothing is cached.
     */
    suspend fun getTgGroupLink(): Flow<DataResult<String>> = flow {
        try {
            if (!mmKv.containsKey("access_token")) throw DataResultException(0, "token is null")
            val resp = RetrofitFactory.instance.getService().getTgGroupLink()
            if (resp.ret == 1) {
                val link = parseTgGroupLink(resp.data)
                emit(DataResult.Success(link))
            } else throw DataResultException(resp.ret, resp.msg)
        } catch (e: Exception) {
            if (e is HttpException && e.code() == 401) {
                //refresh access_token
                val resp = RetrofitFactory.instance.getService().refreshToken()
                if (resp.ret == 1) {
                    mmKv.encode("access_token", resp.data as Parcelable)
                    //retry
                    val retryResp = RetrofitFactory.instance.getService().getTgGroupLink()
                    if (retryResp.ret == 1) {
                        val link = parseTgGroupLink(retryResp.data)
                        emit(DataResult.Success(link))
                    } else throw DataResultException(retryResp.ret, retryResp.msg)
                } else throw DataResultException(resp.ret, resp.msg)
            } else emit(DataResult.Failure(e))
        }
    }.flowOn(defaultDispatcher).catch {
        Log.e("test", "tgGroupLink-error", it)
        emit(DataResult.Failure(it as Exception))
    }

    // The link is either a plain string or an object holding it under one of several keys
    private fun parseTgGroupLink(element: JsonElement?): String {
        if (element == null || element.isJsonNull) {
            throw DataResultException(-1, "tg group link is null")
        }
        // A JSON array reaches asJsonObject and throws there. That exception is not an
        // HttpException, so the caller's flow emits it as a Failure.
        val link = if (element.isJsonPrimitive) {
            element.asString
        } else {
            val obj = element.asJsonObject
            val keys = listOf("telegram_group_link", "link", "url", "tg_group_link", "tgGroupLink")
            // Keys are tried in list order and JSON nulls are skipped. For example,
            // {"link":null,"url":"b","tgGroupLink":"c"} yields "b".
            keys.firstNotNullOfOrNull { key ->
                val value = obj.get(key)
                if (value == null || value.isJsonNull) null else value.asString
            }
        }
        // An object with none of the keys gives null here, which is reported with code -1, the
        // same as a null element.
        if (link == null) {
            throw DataResultException(-1, "tg group link is null")
        }
        return link
    }
}
