/*
 * Contracts for the waybill detail screen: loading its check point, fetching payment info for two
 * kinds of payment and performing an ordinary check-in. The view supplies the waybill, its H5 data
 * and the current map position as an AMap LatLng. It takes a PayInfo in startWXPay and reloads
 * through refreshData.
 */
package com.evbetor.driver.mvp.contract

import com.amap.api.maps.model.LatLng
import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill

import io.reactivex.Observable

import java.util.HashMap

interface WaybillDetailContract {
    interface IWaybillDetailPresenter {
        fun getCheckPoint()
        /**
         * The presenter takes a non-null HashMap, and it can be passed straight to the model's
         * Map<String, Any?> parameter, because Kotlin's read-only Map is covariant in its values.
         */
        fun getDzPayInfo(params: HashMap<String, Any>)
        fun getSupplementaryPayInfo(params: HashMap<String, Any>)
        fun ordinaryCheckIn(signPointId: String?)
    }

    interface IWaybillDetailModel {
        fun getCheckPoint(params: Map<String, Any?>): Observable<BaseResult<CheckPoint>>
        fun getSupplementaryPayInfo(params: Map<String, Any?>): Observable<BaseResult<PayInfo>>
        fun getDzPayInfo(params: Map<String, Any?>): Observable<BaseResult<PayInfo>>
        fun ordinaryCheckIn(params: Map<String, Any?>): Observable<BaseResult<Any>>
    }

    interface IWaybillDetailView : IView {
        fun showCheckPoint(checkPoint: CheckPoint?)
        fun getWayBillH5(): WayBillH5
        fun startWXPay(payInfo: PayInfo?)
        fun getCurrentLatLng(): LatLng
        fun refreshData()
        fun getWaybill(): Waybill
    }
}
