/*
 * Declares the personal center roles: notifications, identity certification state, sign-out and
 * returning the vehicle. The view shows results or is sent to login. signOut uses BaseV1Result
 * while the other model calls use BaseResult.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Notification
import io.reactivex.Observable

interface PersonalCenterContract {
    /**
     * The notification list is non-null here, while the certification may be null.
     */
    interface IPersonalCenterView : IView {
        /** 显示用户身份状态 */
        fun showCertificationSuccess(certification: Certification?)
        /** 跳转登录页 */
        fun goLogin()
        /** 显示通知 */
        fun showNotificationSuccess(notificationList: List<Notification>)
    }

    interface IPersonalCenterPresenter {
        /** 获取通知 */
        fun getNotification()
        /** 获取用户身份状态 */
        fun getCertification()
        /** 退出登录 */
        fun signOut()
        /** 还车 */
        fun delRegistration()
    }

    /**
     * Each call takes a nullable-valued map and returns an RxJava Observable.
     */
    interface IPersonalCenterModel {
        /** 获取通知 */
        fun getNotification(map: Map<String, Any?>): Observable<BaseResult<List<Notification>>>
        /** 获取用户身份状态 */
        fun getCertification(map: Map<String, Any?>): Observable<BaseResult<Certification>>
        /** 退出登录 */
        fun signOut(map: Map<String, Any?>): Observable<BaseV1Result<Any>>
        /** 还车 */
        fun delRegistration(map: Map<String, Any?>): Observable<BaseResult<Any>>
    }
}
