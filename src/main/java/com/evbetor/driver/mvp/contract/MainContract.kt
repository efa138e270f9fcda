/*
 * Declares the main screen roles. These cover the vehicle list, vehicle switching, GPS
 * registration, identity certification, version checking and the unread-message marker. The view
 * reports results and failures, supplies the app version code, and can be sent to login or asked
 * to upload position. The model mixes BaseV1Result for addRegistration with BaseResult elsewhere.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Message
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.model.entity.VersionInfo
import io.reactivex.Observable

interface MainContract {
    /**
     * The vehicle list and certification callbacks accept null data.
     */
    interface IMainView : IView {
        /** 显示车辆列表 */
        fun showVehicleListSuccess(vehicleList: MutableList<Vehicle>?)
        /** 显示车辆列表失败 */
        fun showVehicleListFail()
        /** 展示用户身份状态 */
        fun showCertificationSuccess(certification: Certification?)
        /** 跳转登录页 */
        fun goLogin()
        /** 获取APP版本号 */
        fun getVersionCode(): String
        /** 显示升级弹窗 */
        fun showUpdateDialog(versionInfo: VersionInfo)
        /** 显示升级弹窗失败 */
        fun showUpdateFail()
        /** 上传位置 */
        fun uploadGps()

        /** 显示是否有未读消息 */
        fun showNoReadPoint(message: Message)
    }

    interface IMainPresenter {
        /** 获取车辆列表 */
        fun getVehicleList()
        /** 切换车辆 */
        fun addRegistration()
        /** 重置GPS */
        fun registerGps(plateNum:String?)
        /** 获取用户身份状态 */
        fun getCertification()
        /** 获取版本信息 */
        fun getVersionInfo()

        /** 获取未读消息点 */
        fun getNoReadPoint()
    }

    /**
     * Most calls take a nullable-valued map and return an RxJava Observable.
     */
    interface IMainModel {
        /** 获取车辆列表 */
        fun getVehicleList(map: Map<String, Any?>): Observable<BaseResult<MutableList<Vehicle>>>
        /** 切换车辆 */
        fun addRegistration(map: Map<String, Any?>): Observable<BaseV1Result<Any>>
        /** 获取用户身份状态 */
        fun getCertification(map: Map<String, Any?>): Observable<BaseResult<Certification>>
        /** 获取版本信息 */
        fun getVersionInfo(map: Map<String, Any?>): Observable<BaseResult<VersionInfo>>
        /** 重置GPS */
        fun registerGps(map: Map<String, Any?>): Observable<BaseResult<Any>>

        /** 获取未读消息 */
        fun getNoReadPoint(): Observable<BaseResult<Message>>
    }
}
