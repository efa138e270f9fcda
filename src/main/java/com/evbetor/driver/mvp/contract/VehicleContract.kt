/*
 * Contracts for managing a driver's vehicles: recognising image files, listing, adding, viewing
 * details, deleting and marking one as commonly used. The view supplies the current Vehicle and
 * plate number, and it gets a success callback for each action. Recognition has separate callbacks
 * for the positive and negative sides. Extension properties at the end expose those two getters as
 * properties.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.Vehicle

import io.reactivex.Observable

import java.io.File
import java.util.HashMap

interface VehicleContract {
    //presenter层
    interface IVehiclePresenter {
        fun identifyPage(type: Int, path: File)
        fun getVehicleList()
        fun addVehicle()
        fun getVehicleDetail()
        fun deleteVehicle()
        fun setVehicleCommonly()
        /**
         * The side is chosen by a String here, while identifyPage takes an Int type, so the two
         * entry points do not share one selector.
         */
        fun identifyPositiveAndNegative(type: String, file: File)
    }

    //model层
    interface IVehicleModel {
        fun identifyVehicle(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
        /**
         * This takes the same kind of parameter map as identifyVehicle but emits its result as a
         * String-keyed HashMap instead of Any.
         */
        fun identifyVehicle1(hashMap: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>
        fun getVehicleList(hashMap: Map<String, Any?>): Observable<BaseResult<List<Vehicle>>>
        fun addVehicle(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
        fun getVehicleDetail(hashMap: Map<String, Any?>): Observable<BaseResult<Vehicle>>
        fun deleteVehicle(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
        fun setVehicleCommonly(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
    }

    //view层
    interface IVehicleView : IView {
        fun showIdentifyVehicleNegativeSuccess(data: Vehicle?)
        fun showIdentifyVehiclePositiveSuccess(data: Vehicle?)
        fun showVehicleListSuccess(data: List<Vehicle>?)
        fun showVehicleDetailSuccess(data: Vehicle?)
        fun showVehicleListFail()
        fun getPlateNum(): String?
        fun showAddVehicleSuccess()
        fun showDeleteVehicleSuccess()
        fun showVehicleCommonlySuccess()
        fun getVehicle(): Vehicle
    }
}

/** IVehicleView 的属性写法 */
val VehicleContract.IVehicleView.vehicle: Vehicle get() = getVehicle()
/**
 * This keeps getPlateNum's nullable type, so readers still need a null check.
 */
val VehicleContract.IVehicleView.plateNum: String? get() = getPlateNum()
