/*
 * Submits driver information for the personal info presenter through two separate ApiService calls
 * that take the same map type and return the same result type. Each call creates an ApiService via
 * the shared Api instance and returns its Observable unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.PersonalInfoContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService

import io.reactivex.Observable

import java.util.HashMap

/**
 * <p>描述：司机接口model</p>
 */
class PersonalInfoModel : BaseModel(), PersonalInfoContract.IPersonalInfoModel {

    override fun submitInfo(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).submitInfo(map)
    }
    override fun submitInfo1(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).submitInfo1(map)
    }


}
