/*
 * Model side of the GPS sign-in contract. Each method builds an ApiService through the Api
 * singleton and returns its Observable unchanged, with no caching, threading or error handling
 * here. Callers supply request parameters as a map.
 */
package com.evbetor.driver.mvp.model.entity

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.CanGpsSign
import com.evbetor.driver.mvp.contract.SignGpsContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService

import io.reactivex.Observable

class SignGpsModel: BaseModel(), SignGpsContract.ISignGpsModel {
    /**
     * The map is forwarded as given, so its keys and null values are whatever the caller built.
     */
    override fun getCheckPoint(hashMap: Map<String, Any?>): Observable<BaseResult<CheckPoint>> {
        return Api.getInstance().create(ApiService::class.java).getCheckPoint(hashMap)
    }

    override fun getSignConfig(hashMap: Map<String, Any?>): Observable<BaseResult<SignConfig>> {
        return Api.getInstance().create(ApiService::class.java).getSignConfig(hashMap)
    }
    /**
     * Unlike the other calls, this response type is CanGpsSign itself rather than a BaseResult
     * wrapper.
     */
    override fun getcanGpsSign(hashMap: Map<String, Any?>): Observable<CanGpsSign<Any>> {
        return Api.getInstance().create(ApiService::class.java).getcanGpsSign(hashMap)
    }

    /**
     * This call and loadPlatform take no arguments, so they send no caller-supplied parameters.
     */
    override fun getgpsGoods(): Observable<BaseResult<MutableList<PayGoodsInfo>>> {
        return Api.getInstance().create(ApiService::class.java).getgpsGoods()
    }

    override fun loadPlatform(): Observable<BaseResult<MutableList<PayMethod>>> {
        return Api.getInstance().create(ApiService::class.java).loadPlatform()
    }

    override fun getCreateGpsPayOrder(hashMap: Map<String, Any?>): Observable<BaseResult<PayInfo>> {
        return Api.getInstance().create(ApiService::class.java).getCreateGpsPayOrder(hashMap)
    }

    override fun getLoadVehicleTrajectory(hashMap: Map<String, Any?>): Observable<BaseResult<LoadVehicleTrajectory>> {
        return Api.getInstance().create(ApiService::class.java).getLoadVehicleTrajectory(hashMap)
    }

    /**
     * The response payload is typed Any, so callers can rely only on the BaseResult wrapper.
     */
    override fun checkIn(hashMap: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).checkIn(hashMap)
    }

}
