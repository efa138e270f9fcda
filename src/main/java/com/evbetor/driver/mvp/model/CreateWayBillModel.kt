/*
 * Supplies the waybill creation presenter with goods data as a raw HashMap, supplementary form
 * data as FromData, and the final create call. Each method creates an ApiService via the shared
 * Api instance and hands back its Observable, leaving the order of calls and error handling to the
 * presenter.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.CreateWayBillContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.FromData

import io.reactivex.Observable

import java.util.HashMap

class CreateWayBillModel : BaseModel(), CreateWayBillContract.ICreateWayBillModel {
    /**
     * The result is an untyped HashMap, so callers read fields by key and cast values themselves.
     */
    override fun getAllGoodsMap(hashMap: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>> {
        return Api.getInstance().create(ApiService::class.java).getAllGoodsMap(hashMap)
    }

    override fun getSuppltInformation(hashMap: Map<String, Any?>): Observable<BaseResult<FromData>> {
        return Api.getInstance().create(ApiService::class.java).getSuppltInformation(hashMap)
    }

    override fun createWayBill(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).createWayBill(map)
    }
}
