/*
 * Provides the waybill detail contract's calls: a check-point lookup, a check-in and two PayInfo
 * queries. Each gets an ApiService from the Api singleton and returns the Observable unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.WaybillDetailContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.PayInfo
import io.reactivex.Observable
import java.util.HashMap

class  WaybillDetailModel : BaseModel(), WaybillDetailContract.IWaybillDetailModel {
    override fun getCheckPoint(map: Map<String, Any?>): Observable<BaseResult<CheckPoint>> {
        return Api.getInstance().create(ApiService::class.java).getCheckPoint(map)
    }

    /**
     * ordinaryCheckIn maps onto ApiService.checkIn; this model has no separate endpoint with an
     * ordinary name.
     */
    override fun ordinaryCheckIn(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).checkIn(map)
    }

    /**
     * getDzPayInfo and getSupplementaryPayInfo return the same PayInfo type from different
     * endpoints, so a caller that shows PayInfo must track which call produced it.
     */
    override fun getDzPayInfo(map: Map<String, Any?>): Observable<BaseResult<PayInfo>> {
        return  Api.getInstance().create(ApiService::class.java).getDzPayInfo(map)
    }

    override fun getSupplementaryPayInfo(map: Map<String, Any?>): Observable<BaseResult<PayInfo>> {
        return  Api.getInstance().create(ApiService::class.java).getSupplementaryPayInfo(map)
    }
}
