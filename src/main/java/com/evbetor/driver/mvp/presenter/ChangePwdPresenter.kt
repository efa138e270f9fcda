/*
 * Handles three password flows: sending a verification code to a phone, resetting a forgotten
 * password with that code, and changing a password when the old one is known. Each flow first
 * validates the view's fields locally. It stops with a toast at the first failed rule, so no
 * request is sent and no dialog appears. Once a request is sent, the loading dialog is shown and
 * then hidden on either outcome, and a successful reset or change finishes the topmost activity.
 * sendVerifyCode reports its outcome through the caller's RequestCallback, passing null in both
 * cases.
 */
package com.evbetor.driver.mvp.presenter

import android.text.TextUtils
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.mvp.contract.ChangePwdContract.IChangePwdPresenter
import com.evbetor.driver.mvp.contract.ChangePwdContract.IChangePwdView
import com.evbetor.driver.mvp.contract.phone
import com.evbetor.driver.mvp.contract.verifyCode
import com.evbetor.driver.mvp.contract.pwd
import com.evbetor.driver.mvp.contract.twoPwd
import com.evbetor.driver.mvp.contract.oldPwd
import com.evbetor.driver.mvp.model.ChangePwdModel

class ChangePwdPresenter(changePwdModel: ChangePwdModel) :
    BasePresenter<IChangePwdView, ChangePwdModel>(changePwdModel), IChangePwdPresenter {

    /**
     * Only the phone field is validated here, with the same empty and pattern checks that
     * forgetPwd applies later.
     */
    override fun sendVerifyCode(requestCallback: RequestCallback<*>) {
        if (TextUtils.isEmpty(view.phone)) {
            ToastUtil.showShort("请输入手机号")
            return
        }
        if (!RegxUtil.isPhone(view.phone)) {
            ToastUtil.showShort("请输入正确的手机号")
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading_send_verify_code), false)
        val map: HashMap<String, Any?> = HashMap<String, Any?>()
        map["phone"] = view.phone
        addSubscribe(
            mModel.sendVerifyCode(map),
            object : BaseObserver<BaseV1Result<Any>>() {
                override fun onSuccess(t: BaseV1Result<Any>?) {
                    ToastUtil.showShort("发送成功")
                    view.hideLoadingDialog()
                    requestCallback.onSuccess(null)
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    view.hideLoadingDialog()
                    requestCallback.onFail(null)
                }
            })
    }

    override fun forgetPwd() {
        if (!verifyAccountForgetPwd()) {
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading_reset), false)
        val map = HashMap<String, Any?>()
        map["phone"] = view.phone
        // The new password is sent once; twoPwd only serves the local equality check.
        map["password"] = view.pwd
        map["captcha"] = view.verifyCode
        addSubscribe(
            mModel.forgetPwd(map),
            object : BaseObserver<BaseV1Result<Any>>() {
                override fun onSuccess(t: BaseV1Result<Any>?) {
                    ToastUtil.showShort("重置成功")
                    view.hideLoadingDialog()
                    // Finishing whichever activity AppManager reports as topmost ends the flow; if
                    // the manager or activity is null, the null-checked calls do nothing.
                    AppManager.getInstance()?.topActivity?.finish()
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    view.hideLoadingDialog()
                }

            })
    }

    override fun changePwd() {
        if (!verifyAccountChangePwd()) {
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading_reset), false)
        val map = HashMap<String, Any?>()
        map["oldPassword"] = view.oldPwd
        map["afterPassword"] = view.pwd
        addSubscribe(
            mModel.changePwd(map),
            object : BaseObserver<BaseV1Result<Any>>() {
                override fun onSuccess(t: BaseV1Result<Any>?) {
                    ToastUtil.showShort("修改成功")
                    view.hideLoadingDialog()
                    AppManager.getInstance()?.topActivity?.finish()
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    view.hideLoadingDialog()
                }
            })
    }

    /**
     * Rules are checked in order, and the first to fail sets the toast: old password present and 8
     * to 16 characters, both new fields present, each 8 to 16 characters, and finally equal. For
     * example, a 7-character old password fails at the second check even when the new fields are
     * empty. The length checks count characters only, with no check on which kinds of characters
     * are used.
     */
    private fun verifyAccountChangePwd(): Boolean {
        if (view.oldPwd.isNullOrEmpty()) {
            ToastUtil.showShort("请输入旧密码")
            return false
        }
        if (view.oldPwd.length < 8 || view.oldPwd.length > 16) {
            ToastUtil.showShort("请输入密码 8-16 位数字+英文")
            return false
        }
        if (view.pwd.isNullOrEmpty() || view.twoPwd.isNullOrEmpty()) {
            ToastUtil.showShort("请输入新密码")
            return false
        }
        if (view.pwd.length < 8 || view.pwd.length > 16
            || view.twoPwd.length < 8 || view.twoPwd.length > 16
        ) {
            ToastUtil.showShort("请输入密码 8-16 位数字+英文")
            return false
        }
        // TextUtils.equals compares string contents, so two separately entered identical passwords
        // pass.
        if (!TextUtils.equals(view.pwd, view.twoPwd)) {
            ToastUtil.showShort("两次密码输入不一致")
            return false
        }
        return true
    }

    /**
     * Follows the same order as the change flow, but starts with the phone (present and matching
     * RegxUtil.isPhone) and the verification code, and has no old password. For example, an
     * 11-character pwd with a 17-character twoPwd fails the length rule before equality is ever
     * checked.
     */
    private fun verifyAccountForgetPwd(): Boolean {
        if (view.phone.isNullOrEmpty()) {
            ToastUtil.showShort("请输入手机号")
            return false
        }
        if (!RegxUtil.isPhone(view.phone)) {
            ToastUtil.showShort("请输入正确的手机号")
            return false
        }
        if (view.verifyCode.isNullOrEmpty()) {
            ToastUtil.showShort("请输入验证码")
            return false
        }
        if (view.pwd.isNullOrEmpty() || view.twoPwd.isNullOrEmpty()) {
            ToastUtil.showShort("请输入密码")
            return false
        }
        if (view.pwd.length < 8 || view.pwd.length > 16
            || view.twoPwd.length < 8 || view.twoPwd.length > 16
        ) {
            ToastUtil.showShort("请输入密码 8-16 位数字+英文")
            return false
        }
        if (!TextUtils.equals(view.pwd, view.twoPwd)) {
            ToastUtil.showShort("两次密码输入不一致")
            return false
        }
        return true
    }

}
