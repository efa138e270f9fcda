/*
 * Implements the vehicle contract's model with two recognition calls plus adding, reading,
 * listing, deleting and setVehicleCommonly. Every method builds an ApiService from the Api
 * singleton and returns that service's Observable, passing the caller's map as is. Parameter keys
 * and any success checks therefore live in the caller.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.VehicleContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.Vehicle
import io.reactivex.Observable
import java.util.HashMap

class VehicleModel  : BaseModel(), VehicleContract.IVehicleModel {

    /**
     * identifyVehicle and identifyVehicle1 call different service methods. This one yields
     * BaseResult<Any> and the other a key-value HashMap, so choose by the shape the caller needs
     * to read.
     */
    override fun identifyVehicle(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return  Api.getInstance().create(ApiService::class.java).identifyVehicle(map)
    }

    override fun identifyVehicle1(map: Map<String, Any?>): Observable<BaseResult<HashMap<String,Any>>> {
        return  Api.getInstance().create(ApiService::class.java).identifyVehicle1(map)
    }

    /**
     * The service method is submitVehicle, not addVehicle.
     */
    override fun addVehicle(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).submitVehicle(map)
    }

    override fun getVehicleDetail(map: Map<String, Any?>): Observable<BaseResult<Vehicle>> {
        return Api.getInstance().create(ApiService::class.java).getVehicleDetail(map)
    }

    /**
     * Shares its endpoint and result type with SupplyGrabModel.getVehicleList.
     */
    override fun getVehicleList(map: Map<String, Any?>): Observable<BaseResult<List<Vehicle>>> {
        return Api.getInstance().create(ApiService::class.java).getVehicleList(map)
    }

    override fun deleteVehicle(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).deleteVehicle(map)
    }

    override fun setVehicleCommonly(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).setVehicleCommonly(map)
    }
}
