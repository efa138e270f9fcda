/*
 * Splits a repeat check on a waybill into three roles. The view supplies the waybill, the sign
 * image and a map of make-up values, and it displays a returned SignImgVO. The presenter exposes
 * the actions, and each model call takes a parameter map and returns an RxJava Observable wrapping
 * BaseResult.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.model.entity.SignImgVO
import com.evbetor.driver.mvp.model.entity.WayBillH5

import io.reactivex.Observable

import java.util.HashMap

interface RepeatCheckContract {
    interface IRepeatCheckPresenter {
        /**
         * Delivers its Boolean answer through the given callback, because the view has no method
         * that receives it.
         */
        fun isCanRepeatCheck(requestCallback: RequestCallback<Boolean>)
        fun getCheckImg()
        fun makeUpImg(requestCallback: RequestCallback<Any>)
    }

    interface IRepeatCheckModel {
        fun isCanRepeatCheck(hashMap: Map<String, Any?>): Observable<BaseResult<Boolean>>
        fun getCheckImg(hashMap: Map<String, Any?>): Observable<BaseResult<SignImgVO>>
        fun makeUpImg(hashMap: Map<String, Any?>): Observable<BaseResult<Any>>
    }

    interface IRepeatCheckView : IView {
        fun getWayBillH5(): WayBillH5
        fun getSignImgVO(): SignImgVO
        fun getMakeUpMap(): HashMap<String, String?>
        fun showCheckImg(signImgVO: SignImgVO?)
    }
}
