/*
 * Loads waybill detail and custom form data, and uploads the filled form, for the custom info
 * presenter. Every method forwards its map to an ApiService created through the shared Api
 * instance and returns the Observable unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.CustomInfoContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.FromData

import io.reactivex.Observable

import java.util.HashMap

class CustomInfoModel : BaseModel(), CustomInfoContract.ICustomInfoModel {
    override fun getWaybillDetailMap(map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>> {
        return Api.getInstance().create(ApiService::class.java).getWaybillDetailMap(map)
    }

    /**
     * Uses ApiService.getFromData, the same call AddPoundModel.getFromData makes, so both screens
     * receive the same FromData type.
     */
    override fun getCustomInfo(map: Map<String, Any?>): Observable<BaseResult<FromData>> {
        return Api.getInstance().create(ApiService::class.java).getFromData(map)
    }

    override fun uploadCustomInfo(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).uploadCustomInfo(map)
    }
}
