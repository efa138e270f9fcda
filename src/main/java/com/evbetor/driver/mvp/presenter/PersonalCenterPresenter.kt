/*
 * Loads the signed-in user's certification and notification settings, and logs the user out.
 * Logging out is a chain: delRegistration removes this device's push registration, and whether
 * that call succeeds or fails it then calls signOut. signOut sends the access token and goes to
 * the login screen in both callbacks. The loading dialog shown by delRegistration is hidden only
 * in signOut's callbacks. User fields come from the UserManager singleton at call time.
 */
package com.evbetor.driver.mvp.presenter

import cn.jpush.android.api.JPushInterface

import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.app.MineApp
import com.evbetor.driver.mvp.contract.PersonalCenterContract
import com.evbetor.driver.mvp.model.PersonalCenterModel
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Notification

import java.util.ArrayList
import java.util.HashMap

/**
 * 描述: 个人中心
 */
class PersonalCenterPresenter(personalCenterModel: PersonalCenterModel) :
    BasePresenter<PersonalCenterContract.IPersonalCenterView, PersonalCenterModel>(personalCenterModel),
    PersonalCenterContract.IPersonalCenterPresenter {

    /**
     * Sends the user's idCard under the key "code". If user_name is null, the value sent is null.
     * No loading dialog is used, and the data, possibly null, goes straight to the view.
     */
    override fun getCertification() {
        val param: HashMap<String, Any?> = HashMap()
        param["code"] = UserManager.getInstance().user.user_name?.idCard

        addSubscribe(
            mModel.getCertification(param),
            object : BaseObserver<BaseResult<Certification>>() {
                override fun onSuccess(t: BaseResult<Certification>?) {
                    getView().showCertificationSuccess(t?.data)
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                }
            })

    }

    /**
     * Requests exactly two service ids, voiceNotice and smsNotice, as one list.
     */
    override fun getNotification() {
        val param: HashMap<String, Any> = HashMap()
        val service: MutableList<String> = ArrayList()
        service.add("voiceNotice")
        service.add("smsNotice")
        param["serviceIds"] = service

        addSubscribe(
            mModel.getNotification(param),
            object : BaseObserver<BaseResult<List<Notification>>>() {
                override fun onSuccess(t: BaseResult<List<Notification>>?) {
                    // The view is called only when both the result and its data are non-null. An
                    // empty list is still passed on.
                    t?.data?.let { getView().showNotificationSuccess(it) }
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                }
            })
    }

    /**
     * This is the start of the logout chain. The dialog opened here stays up until signOut gets a
     * reply.
     */
    override fun delRegistration() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading_sign_out), false)
        val param: HashMap<String, Any?> = HashMap()
        param["deviceType"] = "ANDROID"
        // The JPush registration ID for this app, together with the fixed deviceType and appType
        // strings, identifies which push registration to remove.
        param["registrationId"] = JPushInterface.getRegistrationID(MineApp.getContext())
        param["appType"] = "driver_new"
        param["userId"] = UserManager.getInstance().user.user_name?.userCode
        param["appVersion"] = QMUIPackageHelper.getAppVersion(MineApp.getContext())


        addSubscribe(
            mModel.delRegistration(param),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(t: BaseResult<Any>?) {
                    signOut()
                }

                // A failed unregister still continues to signOut, so this call can never block
                // logout.
                override fun onError(vararg msg: String) {
                    signOut()
                }
            })
    }

    /**
     * Sends the stored access token. This method can also be called directly, without going
     * through delRegistration first.
     */
    override fun signOut() {
        val param: HashMap<String, Any?> = HashMap()
        param["accessToken"] = UserManager.getInstance().user.access_token
        addSubscribe(
            mModel.signOut(param),
            object : BaseObserver<BaseV1Result<Any>>() {
                override fun onSuccess(t: BaseV1Result<Any>?) {
                    getView().hideLoadingDialog()
                    getView().goLogin()
                }

                // Both callbacks go to login, so the user leaves the session even when the server
                // rejects the sign-out.
                override fun onError(vararg msg: String) {
                    getView().hideLoadingDialog()
                    getView().goLogin()
                }

            })
    }
}
