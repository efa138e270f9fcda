/*
 * Declares the personal info submission roles. The view supplies the name and ID number, and
 * closes when asked. The presenter's submit methods take no arguments and each has a model
 * counterpart taking a parameter map.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import io.reactivex.Observable

interface PersonalInfoContract {
    interface IPersonalInfoView : IView {
        fun getName(): String
        fun getIdNum(): String
        /** 关闭界面 */
        fun closePage()
    }

    interface IPersonalInfoPresenter {
        /** 提交用户信息 */
        fun submitInfo()
        /**
         * This has the same shape as submitInfo and has a matching model method.
         */
        fun submitInfo1()
    }

    interface IPersonalInfoModel {
        /** 提交用户信息 */
        fun submitInfo(map: Map<String, Any?>): Observable<BaseResult<Any>>
        fun submitInfo1(map: Map<String, Any?>): Observable<BaseResult<Any>>
    }
}
