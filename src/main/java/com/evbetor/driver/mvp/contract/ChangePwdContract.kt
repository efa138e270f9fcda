/*
 * Declares the password screen roles for sending a verification code, changing a password, and
 * resetting a forgotten one. The view exposes the raw form inputs as getters, and the presenter
 * methods take no form data. The model builds on BaseV1Result rather than the BaseResult used by
 * most other contracts here. The extension properties at the end read the getters as properties.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.driver.common.callback.RequestCallback
import io.reactivex.Observable

interface ChangePwdContract {
    /**
     * Only raw input getters are declared; no validation or comparison of the two new-password
     * entries is part of this contract.
     */
    interface IChangePwdView : IView {
        fun getPhone(): String
        fun getVerifyCode(): String
        fun getPwd(): String
        fun getTwoPwd(): String
        fun getOldPwd(): String
    }

    /**
     * sendVerifyCode reports through a RequestCallback, while changePwd and forgetPwd have no
     * callback and no view result method here.
     */
    interface IChangePwdPresenter {
        /** 发送验证码 */
        fun sendVerifyCode(requestCallback: RequestCallback<*>)

        /** 修改密码 */
        fun changePwd()
        /** 忘记密码 */
        fun forgetPwd()
    }

    interface IChangePwdModel {
        /** 发送验证码 */
        fun sendVerifyCode(map: Map<String, Any?>): Observable<BaseV1Result<Any>>

        /** 修改密码 */
        fun changePwd(map: Map<String, Any?>): Observable<BaseV1Result<Any>>
        /** 忘记密码 */
        fun forgetPwd(map: Map<String, Any?>): Observable<BaseV1Result<Any>>
    }
}

/** IChangePwdView 的属性写法 */
val ChangePwdContract.IChangePwdView.phone: String get() = getPhone()
/**
 * Every property read calls its getter again, so it always returns the view's current input.
 */
val ChangePwdContract.IChangePwdView.verifyCode: String get() = getVerifyCode()
val ChangePwdContract.IChangePwdView.pwd: String get() = getPwd()
val ChangePwdContract.IChangePwdView.twoPwd: String get() = getTwoPwd()
val ChangePwdContract.IChangePwdView.oldPwd: String get() = getOldPwd()
