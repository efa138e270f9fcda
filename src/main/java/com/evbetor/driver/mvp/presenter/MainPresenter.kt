/*
 * Presenter for the main screen that registers the device for push, polls the unread count, checks
 * for app updates, loads company certification and the vehicle list, and registers a GPS device.
 * Each method builds a parameter map from the push SDK, the user held by UserManager or the view,
 * hands it to the matching MainModel call and subscribes through addSubscribe. A BaseObserver then
 * routes the result back to the view. The presenter keeps no state of its own beyond the view and
 * model from BasePresenter, and apart from registerGps triggering the view's uploadGps, the
 * methods do not call each other and can run in any order.
 */
package com.evbetor.driver.mvp.presenter

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.LogUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.app.MineApp
import com.evbetor.driver.mvp.contract.MainContract
import com.evbetor.driver.mvp.model.MainModel
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Message
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.model.entity.VersionInfo

/**
 * 主页面 P
 */
class MainPresenter(mainModel: MainModel) :
    BasePresenter<MainContract.IMainView, MainModel>(mainModel),
    MainContract.IMainPresenter {

    /**
     * 绑定设备
     */
    override fun addRegistration() {
        // The map carries device type, push registration ID, user code and app version; values may
        // be null, for example the user code when the stored user has no user_name.
        val tempMap: MutableMap<String, Any?> = HashMap()
        tempMap["deviceType"] = "ANDROID"
        tempMap["registrationId"] = JPushInterface.getRegistrationID(MineApp.getContext())
        // The registration ID is read a second time here only so it can be logged.
        val jpushId = JPushInterface.getRegistrationID(MineApp.getContext())
        LogUtil.e("jpushId", jpushId)
        tempMap["userId"] = UserManager.getInstance().getUser().user_name?.userCode
        tempMap["appVersion"] = QMUIPackageHelper.getAppVersion(MineApp.getContext())
        addSubscribe(
            getMModel().addRegistration(tempMap),
            object : BaseObserver<BaseV1Result<Any>>() {
                // Both callbacks are empty, so the outcome of device registration never reaches
                // the view or the user.
                override fun onSuccess(t: BaseV1Result<Any>?) {
                }

                override fun onError(vararg msg: String) {
                }

            }
        )
    }

    /**
     * 获取未读消息数
     */
    override fun getNoReadPoint() {
        addSubscribe(
            getMModel().getNoReadPoint(),
            object : BaseObserver<BaseResult<Message>>() {
                override fun onSuccess(t: BaseResult<Message>?) {
                    // A response without data shows nothing.
                    t?.data?.let { getView().showNoReadPoint(it) }
                }

                // Errors are dropped, and the view is not told that the unread count failed.
                override fun onError(vararg msg: String) {
                }


            }
        )
    }

    /**
     * 检测版本更新
     */
    override fun getVersionInfo() {
        // The request carries the view's own version code plus a fixed type value of 1.
        val tempMap: HashMap<String, Any> = HashMap()
        tempMap["versionCode"] = getView().getVersionCode()
        tempMap["type"] = 1
        addSubscribe(
            getMModel().getVersionInfo(tempMap),
            object : BaseObserver<BaseResult<VersionInfo>>() {
                override fun onSuccess(t: BaseResult<VersionInfo>?) {
                    // Equal codes mean no newer version and lead to showUpdateFail; otherwise the
                    // dialog opens with the data, or showUpdateFail runs if data is null. Example:
                    // view "12", server "12" gives showUpdateFail; server "13" gives
                    // showUpdateDialog; a null result compares null with "12", which is unequal,
                    // then falls to showUpdateFail.
                    if (TextUtils.equals(
                            t?.data?.versionCode,
                            getView().getVersionCode()
                        )
                    ) getView().showUpdateFail() else
                        t?.data?.let { getView().showUpdateDialog(it) } ?: getView().showUpdateFail()

                }

                // Any error takes the same showUpdateFail path, so the view gets one call for both
                // "no update" and "check failed".
                override fun onError(vararg msg: String) {
                    getView().showUpdateFail()
                }
            }
        )
    }

    /**
     * 获取企业信息
     */
    override fun getCertification() {
        val tempMap: MutableMap<String, Any?> = HashMap()
        // The certification is looked up by the user's idCard, sent under the key "code"; it is
        // null if the user has no user_name.
        tempMap["code"] = UserManager.getInstance().getUser().user_name?.idCard
        addSubscribe(
            getMModel().getCertification(tempMap),
            object : BaseObserver<BaseResult<Certification>>() {
                override fun onSuccess(t: BaseResult<Certification>?) {
                    // Data may be null and is passed to the view unchanged.
                    getView().showCertificationSuccess(t?.data)
                }

                override fun onError(vararg msg: String) {
                    // Only the first error message is shown as a toast; the view is not notified.
                    ToastUtil.showShort(msg[0])
                }
            }
        )
    }

    /**
     * 获取车辆列表数据
     */
    override fun getVehicleList() {
        val tempMap: MutableMap<String, Any> = HashMap()
        // Every vehicle list request uses the fixed flag "AUTH".
        tempMap["systemFlag"] = "AUTH"
        addSubscribe(
            getMModel().getVehicleList(tempMap),
            object : BaseObserver<BaseResult<MutableList<Vehicle>>>() {
                override fun onSuccess(t: BaseResult<MutableList<Vehicle>>?) {
                    // A null data field goes to the success path, not to showVehicleListFail.
                    getView().showVehicleListSuccess(t?.data)
                }

                override fun onError(vararg msg: String) {
                    getView().showVehicleListFail()
                }

            }
        )
    }

    /**
     * 注册 GPS 设备，完成后上传位置
     */
    override fun registerGps(plateNum: String?) {
        val tempMap: MutableMap<String, Any?> = HashMap()
        tempMap["carNo"] = plateNum
        // The imei field is filled with the user's username, and deviceTypeId is the fixed value
        // 94.
        tempMap["imei"] = UserManager.getInstance().getUser().user_name?.username
        tempMap["deviceTypeId"] = 94
        addSubscribe(
            getMModel().registerGps(tempMap),
            object : BaseObserver<BaseResult<Any>>() {
                // Both callbacks call uploadGps, so the location upload follows whether GPS
                // registration succeeded or failed.
                override fun onSuccess(t: BaseResult<Any>?) {
                    getView().uploadGps()
                }

                override fun onError(vararg msg: String) {
                    getView().uploadGps()
                }

            }
        )
    }
}
