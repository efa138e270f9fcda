/*
 * Fetches and uploads pound data for the pound-entry presenter. Every method asks the shared Api
 * instance to create an ApiService and forwards its argument unchanged. The Observable returned is
 * exactly what ApiService gives back, with no mapping, scheduling or error handling added here, so
 * the caller subscribes and picks threads.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.AddPoundContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.FromData

import io.reactivex.Observable

import java.util.HashMap

class AddPoundModel :  BaseModel(), AddPoundContract.IPoundModel {
    override fun getPoundData(map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any?>>> {
        return Api.getInstance().create(ApiService::class.java).getPoundData(map)
    }

    override fun getFromData(map: Map<String, Any?>): Observable<BaseResult<FromData>> {
        return Api.getInstance().create(ApiService::class.java).getFromData(map)
    }

    override fun uploadPoundData(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).uploadPoundData(map)
    }

    /**
     * Passes the whole list to one batch call instead of looping over uploadPoundData; an empty
     * list is forwarded as is.
     */
    override fun uploadBatchPoundData(mapList: List<Map<String, Any?>>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).uploadBatchPoundData(mapList)
    }
}
