/*
 * Builds one shared Retrofit client lazily. On the first getService call it reads a
 * comma-separated host list from MMKV, probes each host over HTTPS and keeps the first reachable
 * one as the base URL. The OkHttp client adds a JSON content type to every request, and also a
 * bearer Authorization header whenever an access token is stored. The chosen base URL then stays
 * fixed for the life of the process, because retrofit is assigned only once and never cleared.
 */
package com.solradex.android.network

import android.content.pm.ApplicationInfo
import android.util.Log
import com.google.gson.Gson
import com.solradex.android.MainApplication
import com.solradex.android.util.MMKvUtil
import com.solradex.android.util.isNetworkAvailable
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.solradex.android.bean.Token

class RetrofitFactory {

    private var retrofit: Retrofit? = null

    private val lock = object {}

    companion object {
        val instance by lazy { RetrofitFactory() }

        private fun initOkhttpClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(2, TimeUnit.MINUTES)

            builder.interceptors()
                .add(
                    HttpLoggingInterceptor {
                        Log.i("RetrofitFactory", it)
                    }.apply {
                        // Every header and body, the Authorization token among them, is logged
                        // only in a debuggable build.
                        level = if (MainApplication.appContext.applicationInfo.flags and
                            ApplicationInfo.FLAG_DEBUGGABLE != 0
                        ) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                    }
                )
            // The token is read from MMKV on every request, so a newly stored token takes effect
            // without rebuilding the client.
            builder.interceptors().add(Interceptor { chain ->
                val token = MMKvUtil.kv.decodeParcelable("access_token", Token::class.java)
                val originalRequest = chain.request()
                val builderRequest = originalRequest.newBuilder()
                builderRequest.addHeader("Content-Type", "application/json")
                token?.let { builderRequest.addHeader("Authorization", "Bearer ${token.accessToken}") }
                val request = builderRequest.build()
                chain.proceed(request)
            })
            // Keeps up to 32 idle connections, and closes each one after a minute of idleness.
            builder.connectionPool(ConnectionPool(32, 1, TimeUnit.MINUTES))
            builder.retryOnConnectionFailure(true)
            return builder.build()
        }
    }

    fun getService(): ApiService {
        // This fast path skips the lock. The second check inside synchronized stops two threads
        // from each probing the hosts and building a client.
        if (retrofit != null) return retrofit!!.create(ApiService::class.java)
        synchronized(lock) {
            if (retrofit != null) return retrofit!!.create(ApiService::class.java)
            val hostList = MMKvUtil.kv.decodeString("hosts", "host.example")!!.split(",")
            // Use the first reachable host, falling back to the first configured one
            var host = "https://${hostList[0]}"
            for (i in hostList) {
                val tempHost = "https://$i"
                if (tempHost.isNetworkAvailable()) {
                    host = tempHost
                    break
                }
            }
            val builder =
                Retrofit.Builder().baseUrl(host).callFactory(initOkhttpClient())
            val gson = Gson()
            // Lenient parsing accepts loosely formed JSON, and serializeNulls writes null fields
            // into request bodies instead of dropping them.
            builder.addConverterFactory(
                GsonConverterFactory.create(
                    gson.newBuilder()
                        .setLenient()
                        .serializeNulls()
                        .create()
                )
            )
            retrofit = builder.build()
            return retrofit!!.create(ApiService::class.java)
        }
    }
}
