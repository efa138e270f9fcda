/*
 * Gives the goods details presenter the same two lookups CreateWayBillModel makes: supplementary
 * FromData and goods data as a raw HashMap. Both build an ApiService through the shared Api
 * instance and forward the map unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.GoodsDetailsContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.FromData

import io.reactivex.Observable

import java.util.HashMap

class GoodsDetailsModel : BaseModel(), GoodsDetailsContract.IGoodsDetailsModel {
    override fun getSuppltInformation(hashMap: Map<String, Any?>): Observable<BaseResult<FromData>> {
        return Api.getInstance().create(ApiService::class.java).getSuppltInformation(hashMap)
    }

    /**
     * Values come back as an untyped HashMap, so fields are read by key.
     */
    override fun getAllGoodsMap(hashMap: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>> {
        return Api.getInstance().create(ApiService::class.java).getAllGoodsMap(hashMap)
    }
}
