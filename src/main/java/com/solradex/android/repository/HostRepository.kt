package com.solradex.android.repository

import com.tencent.mmkv.MMKV
import com.solradex.android.network.BaseResp
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.util.DataResult
import com.solradex.android.util.DataResultException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException

/**
 * Fetches the host list and caches it as one joined string under "hosts"; a 401 gets one token
 * refresh and one retry.
 */
class HostRepository(
    private var mmkv: MMKV
){

    private val defaultDispatcher = Dispatchers.Default

    private fun hostsOf(resp: BaseResp<List<String>>):String{
        if (resp.ret == 1) {
             // The cache is written only when ret is 1, so a failed response never overwrites the
             // last good "hosts" value.
             return resp.data!!.joinToString(",").apply {
                //save local cache
                mmkv.encode("hosts", this)
            }
        } else {
            throw DataResultException(resp.ret,resp.msg)
        }
    }

    fun getHosts() = flow<DataResult<*>> {
        //尝试从远程获取数据，若抛出401则进行异常获取监听
        try {
            val resp = RetrofitFactory.instance.getService().getHosts()
            emit(DataResult.Success(hostsOf(resp)))
        }
        //catch all exception
        catch (e:Exception){
            //get 401 http state
            if (e is HttpException && e.code() == 401){
                //call refresh token api
                val refreshResp = RetrofitFactory.instance.getService().refreshToken()
                // Only one retry is made; a second 401 from the retried call is thrown out of the
                // catch block and reaches the collector as Failure through the catch operator.
                if (refreshResp.ret == 1){
                    //if success then again call api
                    val resp = RetrofitFactory.instance.getService().getHosts()
                    emit(DataResult.Success(hostsOf(resp)))
                } else {
                    //refresh failed, propagate the error
                    throw DataResultException(refreshResp.ret,refreshResp.msg)
                }
            } else {
                // Any other error, including a DataResultException from hostsOf, is emitted as
                // Failure rather than thrown.
                emit(DataResult.Failure(e))
            }
        }

    }.flowOn(defaultDispatcher).catch { emit(DataResult.Failure(it as Exception)) }

}
