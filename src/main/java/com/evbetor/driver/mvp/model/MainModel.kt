/*
 * Handles the main screen's calls for the unread message marker, registration, version info,
 * certification, the vehicle list and GPS registration. Each method creates an ApiService from the
 * shared Api instance and returns its Observable untouched. addRegistration returns BaseV1Result
 * while the rest return BaseResult, so the presenter unwraps two envelope types.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.driver.mvp.contract.MainContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Message
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.model.entity.VersionInfo

import io.reactivex.Observable

import java.util.HashMap

class MainModel : BaseModel(), MainContract.IMainModel {

    /**
     * Takes no parameters, so nothing about this request is chosen by the caller.
     */
    override fun getNoReadPoint(): Observable<BaseResult<Message>> {
        return Api.getInstance().create(ApiService::class.java).getNoReadPoint()
    }
    override fun addRegistration(map: Map<String, Any?>): Observable<BaseV1Result<Any>> {
        return Api.getInstance().create(ApiService::class.java).addRegistration(map)
    }
    override fun getVersionInfo(map: Map<String, Any?>): Observable<BaseResult<VersionInfo>> {
        return Api.getInstance().create(ApiService::class.java).getVersionInfo(map)
    }

    override fun getCertification(
        map: Map<String, Any?>
    ): Observable<BaseResult<Certification>> {
        return Api.getInstance().create(ApiService::class.java).getCertification(map)
    }

    /**
     * Returns a MutableList, so the presenter may edit the list it receives in place.
     */
    override fun getVehicleList(map: Map<String, Any?>): Observable<BaseResult<MutableList<Vehicle>>> {
        return Api.getInstance().create(ApiService::class.java).getVehicleList(map)
    }
    override fun registerGps(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).registerGps(map)
    }
}
