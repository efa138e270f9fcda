/*
 * Contracts for GPS sign-in at a sign point on a waybill, together with buying GPS goods through a
 * payment order. The view supplies the sign point id, the sign demands and the waybill. It
 * receives the trajectory, goods, check point, payment info, sign eligibility and payment methods
 * to display. The model wraps each backend call as an RxJava Observable. Most calls emit
 * BaseResult, but getcanGpsSign emits a CanGpsSign directly.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.CanGpsSign
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.LoadVehicleTrajectory
import com.evbetor.driver.mvp.model.entity.PayGoodsInfo
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayMethod
import com.evbetor.driver.mvp.model.entity.SignConfig
import com.evbetor.driver.mvp.model.entity.SignDemandDto
import com.evbetor.driver.mvp.model.entity.WayBillH5

import io.reactivex.Observable

import java.util.HashMap

interface SignGpsContract {
    interface ISignGpsPresenter{
        fun checkIn(lat: Double, lon: Double)
        /**
         * All four order options, including offPrice, are passed as strings, so any numeric
         * formatting happens before this call.
         */
        fun getCreateGpsPayOrder(paymentCategory: String, offPrice: String,channel:String,payWay: String)
        fun getSignConfig()
        fun getLoadVehicleTrajectory()
        fun loadPlatform()
    }

    interface ISignGpsModel{
        fun checkIn(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
        fun getgpsGoods(): Observable<BaseResult<MutableList<PayGoodsInfo>>>
        fun getCreateGpsPayOrder(hashMap: Map<String, Any?>): Observable<BaseResult<PayInfo>>
        fun getCheckPoint(hashMap: Map<String, Any?>):Observable<BaseResult<CheckPoint>>
        fun getLoadVehicleTrajectory(hashMap: Map<String, Any?>):Observable<BaseResult<LoadVehicleTrajectory>>
        fun getSignConfig(hashMap: Map<String, Any?>): Observable<BaseResult<SignConfig>>
        /**
         * This is the only model call here that is not wrapped in BaseResult, so its success and
         * failure fields come from CanGpsSign itself.
         */
        fun getcanGpsSign(hashMap: Map<String, Any?>): Observable<CanGpsSign<Any>>
        fun loadPlatform(): Observable<BaseResult<MutableList<PayMethod>>>
    }

    interface ISignGpsView: IView{
        fun getSignPointId():String?
        fun getSignDemandDtoList():List<SignDemandDto>
        fun getWayBillH5():WayBillH5
        fun showLoadVehicleTrajectory(data:LoadVehicleTrajectory?)
        fun showGpsGoods(payGoodInfos: MutableList<PayGoodsInfo>?)
        fun startPay(data:PayInfo?)
        fun showCheckPoint(checkPoint: CheckPoint?)
        fun showCanGpsSign(inUse: Boolean, canGpsSign: CanGpsSign<Any>?)
        fun showCheckInSuccessDialog()
        /**
         * Despite its getter-style name, this receives the loaded payment methods to display, with
         * the same element type that loadPlatform emits.
         */
        fun getPayMethod(body: MutableList<PayMethod>?)
    }
}
