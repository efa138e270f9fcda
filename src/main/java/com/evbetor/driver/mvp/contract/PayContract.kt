/*
 * Declares the payment roles. The view supplies packaged PayData and starts payment with a
 * returned PayInfo. The presenter fetches plain payment info or the signed payment info from the
 * notification request. Both model calls return the same PayInfo type.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.PayData
import com.evbetor.driver.mvp.model.entity.PayInfo
import io.reactivex.Observable

interface PayContract {
    interface IPayPwdView : IView {
        /** 显示支付信息 */
        fun startPay(payInfo: PayInfo?)
        /** 获取支付封装数据 */
        fun getPayData(): PayData
    }

    interface IPayPresenter {
        /** 获取支付信息 */
        fun getPayInfo()
        /** 获取签名后支付信息（通知接口） */
        fun getNotificationPayInfo()
    }

    interface IPayModel {
        /** 获取支付信息 */
        fun getPayInfo(map: Map<String, Any?>): Observable<BaseResult<PayInfo>>
        /** 获取签名后支付信息（通知接口） */
        fun getNotificationPayInfo(map: Map<String, Any?>): Observable<BaseResult<PayInfo>>
    }
}
