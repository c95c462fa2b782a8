/*
 * Declares the Retrofit endpoints of the backend API. The suspend calls each return a BaseResp
 * envelope decoded by the Gson converter, with the bearer header added by the client from
 * RetrofitFactory, while the resource download returns a raw Call instead.
 */
package com.solradex.android.network

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.solradex.android.bean.Node
import com.solradex.android.bean.Token
import com.solradex.android.bean.UserInfo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

@Keep
interface ApiService {
    @POST("/api/loginbysms")
    suspend fun loginBySms(@Body json: JsonObject): BaseResp<Token>

    @POST("/api/tokens")
    suspend fun auth(@Body json: JsonObject): BaseResp<Token>

    @POST("/api/sendsmscode")
    suspend fun sendSmsCode(@Body json: JsonObject): BaseResp<Void>

    @GET("/api/refresh-token")
    suspend fun refreshToken(): BaseResp<Token>

    @GET("/api/user")
    suspend fun getUser(): BaseResp<UserInfo>

    @GET("/api/android-nodes")
    suspend fun getNodes(): BaseResp<List<Node>>

    @GET("/api/tg_group_link")
    suspend fun getTgGroupLink(): BaseResp<JsonElement>

    @GET("/api/hosts")
    suspend fun getHosts(): BaseResp<List<String>>

    @Streaming
    @GET("/api/resource/{id}")
    fun downloadResource(@Path("id") id: String): Call<ResponseBody>
}
