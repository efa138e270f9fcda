/*
 * Contracts for driver registration and login. The view exposes the form fields: name, ID card,
 * phone, two password entries, verification code and an integer type. It also navigates to the
 * main screen. The model returns BaseV1Result for sending codes and registering, but a bare User
 * for login.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.bean.User
import com.evbetor.driver.common.callback.RequestCallback

import io.reactivex.Observable

import java.util.HashMap

interface UserContract {
    interface IUserPresenter {
        /**
         * The star-projected callback lets this report a result of any type.
         */
        fun sendVerifyCode(requestCallback: RequestCallback<*>)
        fun register()
        fun login()
    }

    interface IUserModel {
        fun sendVerifyCode(hashMap: Map<String, Any?>): Observable<BaseV1Result<Any>>
        fun register(hashMap: Map<String, Any?>): Observable<BaseV1Result<Any>>
        fun login(hashMap: Map<String, Any?>): Observable<User>
    }

    interface IUserView : IView {
        fun getName(): String
        fun getIdCard(): String
        fun getPhone(): String
        fun getPwd(): String
        fun getTwoPwd(): String
        fun getVerifyCode(): String
        fun getType(): Int
        fun goMainActivty()
    }
}
