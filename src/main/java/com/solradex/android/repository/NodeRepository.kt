package com.solradex.android.repository

import com.solradex.android.network.BaseResp
import com.solradex.android.network.RetrofitFactory
import com.solradex.android.util.DataResult
import com.solradex.android.util.DataResultException
import com.solradex.android.util.MMKvUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException

class NodeRepository {

    private val defaultDispatcher = Dispatchers.Default

    /**
     * An empty list counts as a failure with code -1, so the sync time is stamped only when at
     * least one node came back.
     */
    private fun nodesOf(resp: BaseResp<*>): List<*> {
        if(resp.ret == 1){
            // This cast throws ClassCastException if data is not a List; the catch below turns
            // that into a Failure.
            val nodes = resp.data as List<*>
            if(nodes.isNotEmpty()){
                // The sync time is written before the list is returned, so it marks the last
                // non-empty fetch, not the last attempt.
                MMKvUtil.kv.encode("node_last_sync_time", System.currentTimeMillis())
                return nodes
            } else {
                throw DataResultException(-1,"node is null")
            }
        } else {
            throw DataResultException(resp.ret,resp.msg)
        }
    }


    fun getRemoteNodes() = flow<DataResult<*>> {
        //尝试从远程获取数据，若抛出401则进行异常获取监听
        try {
            val resp = RetrofitFactory.instance.getService().getNodes()
            emit(DataResult.Success(nodesOf(resp)))
        }
        //catch all exception
        catch (e:Exception){
            //get 401 http state
            if (e is HttpException && e.code() == 401){
                //call refresh token api
                val refreshResp = RetrofitFactory.instance.getService().refreshToken()
                // A failed refresh is thrown out of this block; the catch operator below hands it
                // to the collector as Failure.
                if (refreshResp.ret == 1){
                    //if success then again call api
                    val resp = RetrofitFactory.instance.getService().getNodes()
                    emit(DataResult.Success(nodesOf(resp)))
                } else {
                    //refresh failed, propagate the error
                    throw DataResultException(refreshResp.ret,refreshResp.msg)
                }
            } else {
                // Errors other than a 401, such as the -1 "node is null" case, reach the collector
                // as Failure.
                emit(DataResult.Failure(e))
            }
        }

    }.flowOn(defaultDispatcher).catch { emit(DataResult.Failure(it as Exception)) }

}
