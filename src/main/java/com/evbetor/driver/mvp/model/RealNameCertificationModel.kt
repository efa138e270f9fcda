/*
 * Implements the real-name certification contract's model with three server calls: reading an ID
 * card, submitting certification and fetching certification info. Each method gets an ApiService
 * from the Api singleton and returns that service's Observable as is, passing the caller's map
 * along, so result checks are left to whoever subscribes.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.RealNameCertificationContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.IdCard
import io.reactivex.Observable
import java.util.HashMap

class RealNameCertificationModel : BaseModel(), RealNameCertificationContract.IRealNameCertificationModel {
    /**
     * Has the same IdCard result type as getCertificationInfo; only the endpoint differs.
     */
    override fun identifyIdCard(map: Map<String, Any?>): Observable<BaseResult<IdCard>> {
        return Api.getInstance().create(ApiService::class.java).identifyIdCard(map)
    }

    override fun submitCertification(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).submitCertification(map)
    }

    override fun getCertificationInfo(map: Map<String, Any?>): Observable<BaseResult<IdCard>> {
        return Api.getInstance().create(ApiService::class.java).getCertificationInfo(map)
    }
}
