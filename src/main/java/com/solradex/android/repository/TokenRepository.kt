/*
 * Builds flows that call the login and SMS-code endpoints on the default dispatcher and turn each
 * outcome into a DataResult. Login saves the returned token in the injected MMKV under
 * "access_token" before emitting Success. A non-1 ret or a failed call is caught inside the flow
 * and emitted as Failure.
 */
package com.solradex.android.repository

import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.util.DataResult
import com.solradex.android.util.DataResultException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class TokenRepository(
    private var mmkv: MMKV
) {

    private val defaultDispatcher = Dispatchers.Default

    fun login(isPhone:Boolean,account:String,pwd:String,code:String) = flow<DataResult<*>> {
        try {
            // When isPhone is true, pwd is sent as the SMS "code" and the code parameter is
            // unused; otherwise email, passwd and code go to auth.
            val resp = if(isPhone){
                val body = JsonObject().apply {
                    addProperty("mobile",account)
                    addProperty("code",pwd)
                }
                RetrofitFactory.instance.getService().loginBySms(body)
            } else {
                val body = JsonObject().apply {
                    addProperty("email",account)
                    addProperty("passwd",pwd)
                    addProperty("code",code)
                }
                RetrofitFactory.instance.getService().auth(body)
            }
            if (resp.ret == 1){
                mmkv.encode("access_token",resp.data)
                emit(DataResult.Success(resp.data))
            } else {
                // Thrown only so the catch below turns the server's ret and msg into a Failure.
                throw DataResultException(resp.ret, resp.msg)
            }
        }
        //catch all exception
        catch (e: Exception) {
            emit(DataResult.Failure(e))
        }
    }.flowOn(defaultDispatcher)

    fun sendSmsCode(mobile:String) = flow<DataResult<*>> {
        try{
            val body = JsonObject().apply {
                addProperty("mobile",mobile)
            }
            val resp = RetrofitFactory.instance.getService().sendSmsCode(body)
            if (resp.ret == 1){
                // Success carries the server's msg, since this response's data is never read.
                emit(DataResult.Success(resp.msg))
            } else {
                throw RuntimeException(resp.msg)
            }
        }
        catch (e:Exception){
            emit(DataResult.Failure(e))
        }
    }.flowOn(defaultDispatcher)

}
