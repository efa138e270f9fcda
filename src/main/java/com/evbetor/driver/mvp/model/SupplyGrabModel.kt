/*
 * Backs the supply-grab contract with five server calls: loading vehicles, loading a supply's
 * detail, iAllowGrab, commitArchiver and submitting a grab. Every method gets an ApiService from
 * the Api singleton and hands back its Observable, so any ordering between these calls is set by
 * the caller.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.SupplyGrabContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.Vehicle
import io.reactivex.Observable
import java.util.HashMap

class  SupplyGrabModel : BaseModel(), SupplyGrabContract.ISupplyGrabModel {
    /**
     * Uses the same endpoint and result type as VehicleModel.getVehicleList.
     */
    override fun getVehicleList(map: Map<String, Any?>): Observable<BaseResult<List<Vehicle>>> {
        return Api.getInstance().create(ApiService::class.java).getVehicleList(map)
    }

    /**
     * businessNo is nullable and is passed through even when null. The detail comes back as an
     * untyped HashMap<String, Any> that callers read by key.
     */
    override fun getSupplyDetail(businessNo: String?): Observable<BaseResult<HashMap<String,Any>>> {
        return Api.getInstance().create(ApiService::class.java).getSupplyDetail(businessNo)
    }

    override fun iAllowGrab(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).iAllowGrab(map)
    }

    override fun commitArchiver(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).commitArchiver(map)
    }

    override fun grabSubmit(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).grabSubmit(map)
    }


}
