/*
 * Fetches payment info in two ways for the pay presenter, both returning PayInfo. Each method
 * creates an ApiService via the shared Api instance and returns its Observable unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.PayContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.PayInfo

import io.reactivex.Observable

import java.util.HashMap

class PayModel : BaseModel(), PayContract.IPayModel {
    override fun getPayInfo(map: Map<String, Any?>): Observable<BaseResult<PayInfo>> {
        return Api.getInstance().create(ApiService::class.java).getPayInfo(map)
    }

    /**
     * Same result type as getPayInfo, but a separate ApiService call.
     */
    override fun getNotificationPayInfo(map: Map<String, Any?>): Observable<BaseResult<PayInfo>> {
        return Api.getInstance().create(ApiService::class.java).getNotificationPayInfo(map)
    }
}
