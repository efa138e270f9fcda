/*
 * Handles sending a verification code, registration and login. register validates the form and
 * then calls login with the same phone and password. login uses getType to tell a direct login (2)
 * from a follow-up after registration (1). A direct login validates its fields and opens its own
 * dialog, while the follow-up reuses the dialog that register opened. A successful login stores
 * the user and opens the main screen. A failed follow-up login still closes the register screen
 * and reports that registration succeeded, because the account already exists at that point.
 */
package com.evbetor.driver.mvp.presenter

import android.text.TextUtils
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.mvp.contract.UserContract
import com.evbetor.driver.mvp.model.UserModel
import com.evbetor.driver.mvp.ui.activity.RegisterActivity

class UserPresenter(model: UserModel) : BasePresenter<UserContract.IUserView, UserModel>(model),
    UserContract.IUserPresenter {

    /**
     * 发送信息
     */
    override fun sendVerifyCode(requestCallback: RequestCallback<*>) {
        // The empty check runs before the format check, so an empty field gets its own message
        // rather than the format one.
        if (TextUtils.isEmpty(mView.getPhone())) {
            ToastUtil.showShort("请输入手机号")
            return
        } else if (!RegxUtil.isPhone(mView.getPhone())) {
            ToastUtil.showShort("请输入正确的手机号")
            return
        }
        mView.showLoadingDialog(mView.getStringXml(R.string.loading_send_verify_code), false)
        val hashMap = HashMap<String, Any?>()
        hashMap["phone"] = mView.getPhone()
        addSubscribe(
            mModel.sendVerifyCode(hashMap),
            object : BaseObserver<BaseV1Result<Any>>() {
                override fun onSuccess(t: BaseV1Result<Any>?) {
                    ToastUtil.showShort("发送成功")
                    mView.hideLoadingDialog()
                    // The callback receives null on both outcomes, so callers can learn only
                    // whether the code was sent.
                    requestCallback.onSuccess(null)
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    mView.hideLoadingDialog()
                    requestCallback.onFail(null)
                }

            })
    }

    /**
     * 注册
     */
    override fun register() {
        if (!verifyAccountRegister()) {
            return
        }
        mView.showLoadingDialog(mView.getStringXml(R.string.loading_regist), false)
        val hashMap = HashMap<String, Any?>()
        hashMap["phone"] = mView.getPhone()
        hashMap["password"] = mView.getPwd()
        hashMap["captcha"] = mView.getVerifyCode()
        hashMap["realName"] = mView.getName()
        hashMap["idCard"] = mView.getIdCard()
        addSubscribe(
            mModel.register(hashMap),
            object : BaseObserver<BaseV1Result<Any>>() {
                override fun onSuccess(t: BaseV1Result<Any>?) {
                    // The registration dialog is still showing here; login's callbacks hide it.
                    login()
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    mView.hideLoadingDialog()
                }

            })
    }

    /**
     * 登录
     * 注册后直接登陆
     */
    override fun login() {
        // Only type 2 validates and opens a dialog. Any other type skips both, relying on register
        // having done this already.
        if (mView.getType() == 2) {
            if (!verifyAccountLogin()) {
                return
            }
            mView.showLoadingDialog(mView.getStringXml(R.string.loading_login), false)
        }
        val hashMap = HashMap<String, Any?>()
        hashMap["username"] = mView.getPhone()
        hashMap["password"] = mView.getPwd()
        // These form fields follow the OAuth 2.0 password grant.
        hashMap["grant_type"] = "password"
        addSubscribe(
            mModel.login(hashMap),
            object : BaseObserver<User>() {
                override fun onSuccess(it: User?) {
                    // The user is stored before navigating so the next screen can read it. The
                    // `!!` throws on a null body.
                    UserManager.getInstance().upDateUser(it!!)
                    mView.hideLoadingDialog()
                    mView.goMainActivty()
                }

                override fun onError(vararg msg: String) {
                    mView.hideLoadingDialog()
                    // With type 1, registration has already succeeded, so the register screen is
                    // closed and a success message is shown in place of the login error.
                    if (mView.getType() == 1) {
                        AppManager.getInstance()?.finishActivity(RegisterActivity::class.java)
                        ToastUtil.showShort("注册成功")
                    } else {
                        ToastUtil.showShort(msg[0])
                    }
                }

            })
    }

    /**
     * Checks run in order (empty phone, phone format, empty password) and stop at the first
     * failure, which shows a toast and returns false.
     */
    private fun verifyAccountLogin(): Boolean {
        return if (mView.getPhone().isNullOrEmpty()) {
            ToastUtil.showShort("请输入手机号")
            false
        } else if (!RegxUtil.isPhone(mView.getPhone())) {
            ToastUtil.showShort("请输入正确的手机号")
            false
        } else if (mView.getPwd().isNullOrEmpty()) {
            ToastUtil.showShort("请输入密码")
            false
        } else {
            true
        }
    }

    /**
     * Checks run in order (phone, code, passwords, ID card), and only the first failure is
     * reported.
     */
    private fun verifyAccountRegister(): Boolean {
        if (mView.getPhone().isNullOrEmpty()) {
            ToastUtil.showShort("请输入手机号")
            return false
        } else if (!RegxUtil.isPhone(mView.getPhone())) {
            ToastUtil.showShort("请输入正确的手机号")
            return false
        } else if (mView.getVerifyCode().isNullOrEmpty()) {
            ToastUtil.showShort("请输入验证码")
            return false
        }
        val pwd = mView.getPwd()
        val twoPwd = mView.getTwoPwd()
        if (pwd.isNullOrEmpty() || twoPwd.isNullOrEmpty()) {
            ToastUtil.showShort("请输入密码")
            return false
        } else if (!(pwd!!.length in 8..16) || !(twoPwd!!.length in 8..16)) {
            ToastUtil.showShort("请输入密码 8-16 位数字+英文")
            return false
        } else if (!TextUtils.equals(pwd, twoPwd)) {
            ToastUtil.showShort("两次密码输入不一致")
            return false
        }
        if (mView.getIdCard().isNullOrEmpty()) {
            ToastUtil.showShort("请输入身份证号码")
            return false
        } else if (!RegxUtil.isIdNum(mView.getIdCard())) {
            ToastUtil.showShort("请输入正确的身份证号码")
            return false
        }
        return true
    }


}
