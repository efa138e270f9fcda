/*
 * Contracts for grabbing an order from the supply square. The view supplies the chosen
 * SupplySquare, the plate number and the grab quantity as text. It receives the vehicle list, a
 * failure message, a page close or the loaded details. Each model request takes a parameter map,
 * except getSupplyDetail, which takes a nullable business number.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.model.entity.Vehicle

import io.reactivex.Observable

import java.util.HashMap

interface SupplyGrabContract {
    interface ISupplyGrabPresenter {
        fun getVehicleList()
        fun iAllowGrab()
        fun commitArchiver()
        fun grabSubmit()
        fun getSupplyDetail()
    }

    interface ISupplyGrabModel {
        /**
         * Emits a read-only List, the type that showVehicleListSuccess takes.
         */
        fun getVehicleList(hashMap: Map<String, Any?>): Observable<BaseResult<List<Vehicle>>>
        fun iAllowGrab(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
        fun commitArchiver(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
        fun grabSubmit(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
        /**
         * Details arrive as an untyped String-keyed HashMap, but showSupplyDetailSuccess takes a
         * SupplySquare, so the result has to be converted between the two.
         */
        fun getSupplyDetail(businessNo: String?): Observable<BaseResult<HashMap<String, Any>>>
    }

    interface ISupplyGrabView : IView {
        fun getSupplySquare(): SupplySquare
        fun getPlateNum():String
        fun getGrabNum():String
        fun showVehicleListSuccess(body: List<Vehicle>?)
        fun showICertificationFail(error: String?)
        fun closePage()
        fun getSupplyDetail(): SupplySquare
        fun showSupplyDetailSuccess(supplySquareDetail: SupplySquare)
    }
}
