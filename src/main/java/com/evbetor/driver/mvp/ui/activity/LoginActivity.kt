package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.driver.R
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.mvp.contract.UserContract
import com.evbetor.driver.mvp.model.UserModel
import com.evbetor.driver.mvp.presenter.UserPresenter

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_login.*

import java.util.concurrent.TimeUnit

/**
 * 登录: phone and password. Registration and password reset open from here.
 */
class LoginActivity : BaseActivity<UserContract.IUserView, UserPresenter>(), UserContract.IUserView {

    // Type 2 makes UserPresenter.login validate the fields and open its own loading dialog.
    override fun getType() = 2

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId() = R.layout.activity_login

    private var isShowPassword = false

    override fun initViewAndData() {
        top_bar.setTitle("登录")
        btn_login.setChangeAlphaWhenPress(true)
        btn_register.setChangeAlphaWhenPress(true)
        btn_forget_pwd.setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        iv_show_passwd.setOnClickListener {
            isShowPassword = !isShowPassword
            showHidePasswd(isShowPassword, et_login_passwd, iv_show_passwd)
        }

        // Only the first tap in each 1500 ms window gets through, so quick repeated taps send a
        // single login request.
        RxView.clicks(btn_login)
            .throttleFirst(1500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { mPresenter?.login() }

        btn_register.setOnClickListener {
            startActivity(Intent(mActivity, RegisterActivity::class.java))
        }

        btn_forget_pwd.setOnClickListener {
            startActivity(Intent(mActivity, ForgetPwdActivity::class.java))
        }
    }

    override fun createPresenter() = UserPresenter(UserModel())

    override fun getPhone() = et_login_phone.text.toString()

    override fun getPwd() = et_login_passwd.text.toString()

    // The registration fields are not on this screen; login reads only the phone and password.
    override fun getTwoPwd() = ""

    override fun getVerifyCode() = ""

    override fun getName() = ""

    override fun getIdCard() = ""

    override fun goMainActivty() {
        startActivity(Intent(mActivity, MainActivity::class.java))
        AppManager.instance?.finishApartActivity(MainActivity::class.java)
    }

    // Toggles the password field between plain and masked text and swaps the eye icon
    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView) {
        if (isShow) {
            Glide.with(mActivity as FragmentActivity).load(R.mipmap.ic_passwd_show).into(imageView)
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            Glide.with(mActivity as FragmentActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
    }
}
