/*
 * Backs the personal centre presenter with certification and notification lookups, sign-out and
 * registration removal. Each method creates an ApiService through the shared Api instance and
 * forwards the map unchanged. signOut returns BaseV1Result and the others return BaseResult, so
 * callers unwrap two envelope types.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.driver.mvp.contract.PersonalCenterContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Notification

import io.reactivex.Observable

import java.util.HashMap

/**
 * @描述  个人中心Model
 */
class PersonalCenterModel : BaseModel(),PersonalCenterContract.IPersonalCenterModel {
    /**
     * Calls the same ApiService method as MainModel.getCertification.
     */
    override fun getCertification(map: Map<String, Any?>): Observable<BaseResult<Certification>> {
        return Api.getInstance().create(ApiService::class.java).getCertification(map)
    }

    override fun getNotification(map: Map<String, Any?>): Observable<BaseResult<List<Notification>>> {
        return Api.getInstance().create(ApiService::class.java).getNotification(map)
    }
    override fun signOut(map: Map<String, Any?>): Observable<BaseV1Result<Any>> {
        return Api.getInstance().create(ApiService::class.java).signOut(map)
    }
    /**
     * Returns BaseResult, unlike MainModel.addRegistration, which returns BaseV1Result.
     */
    override fun delRegistration(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).delRegistration(map)
    }
}
