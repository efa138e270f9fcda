/*
 * Registration screen that collects phone, two password entries, a verification code, name and ID
 * number, and exposes them to a UserPresenter through the IUserView getters. The send-code button
 * asks the presenter for a code and, on success, starts a 60-second countdown that keeps the
 * button disabled. The register button is throttled and only calls the presenter once the terms
 * checkbox is ticked. Each password field has its own visibility flag and eye icon, and onDestroy
 * cancels the countdown.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.mvp.contract.UserContract
import com.evbetor.driver.mvp.model.UserModel
import com.evbetor.driver.mvp.presenter.UserPresenter

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_register.*

import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity<UserContract.IUserView, UserPresenter>(), UserContract.IUserView {

    override fun getType() = 1

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId() = R.layout.activity_register

    /**
     * Each click on the eye icon flips this flag and then passes it to showHidePasswd, so the flag
     * always matches the field's current mode.
     */
    private var isShowPassword = false

    private var isShowCommitPassword = false

    override fun initViewAndData() {
        top_bar.setTitle("注册")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }

        // 60000 ms total with 1000 ms ticks, so at 42000 ms left the label shows 42 plus the
        // seconds suffix; each tick re-disables the button until onFinish enables it with the
        // retry label.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btn_send_verify_code.isEnabled = false
                btn_send_verify_code.text = "${millisUntilFinished / 1000}秒"
            }

            override fun onFinish() {
                btn_send_verify_code.isEnabled = true
                btn_send_verify_code.text = "重新获取"
            }
        }

        btn_send_verify_code.setChangeAlphaWhenPress(true)
        btn_user_agreement.setChangeAlphaWhenPress(true)
        btn_privacy_policy.setChangeAlphaWhenPress(true)
        btn_regist.setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        btn_send_verify_code.setOnClickListener {
            mPresenter?.sendVerifyCode(object : RequestCallback<Any> {
                override fun onSuccess(data: Any?) {
                    // The countdown starts only after the presenter reports success, so a failed
                    // send leaves the button enabled for another try.
                    timer?.start()
                }

                override fun onFail(msg: String?) {

                }
            })
        }

        iv_show_passwd.setOnClickListener {
            isShowPassword = !isShowPassword
            showHidePasswd(isShowPassword, et_login_passwd, iv_show_passwd)
        }

        iv_show_commit_passwd.setOnClickListener {
            isShowCommitPassword = !isShowCommitPassword
            showHidePasswd(isShowCommitPassword, et_commit_login_passwd, iv_show_commit_passwd)
        }

        // throttleFirst lets through the first click in each 1500 ms window and drops the rest, so
        // rapid taps send one register request; the subscriber runs on the main thread because it
        // reads the checkbox and shows a toast.
        RxView.clicks(btn_regist)
            .throttleFirst(1500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // If the terms checkbox is unchecked, a toast is shown and register is never
                // called.
                if (!checkbox.isChecked) {
                    ToastUtil.showShort("请阅读并同意条款")
                    return@subscribe
                }
                mPresenter?.register()
            }

        btn_user_agreement.setOnClickListener {
            val intent = Intent(mActivity, WebTitleActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", "http://dl.driverapp.example/d/app-user-agreement.html")
            startActivity(intent)
        }

        btn_privacy_policy.setOnClickListener {
            val intent = Intent(mActivity, WebTitleActivity::class.java)
            intent.putExtra("title", "隐私权政策")
            intent.putExtra("url", "http://dl.driverapp.example/d/app-privac-policy.html")
            startActivity(intent)
        }
    }

    override fun createPresenter() = UserPresenter(UserModel())

    /**
     * Each getter reads the field's current text on every call, so the presenter always sees the
     * latest input, and an empty field gives an empty string.
     */
    override fun getPhone() = et_login_phone.text.toString()

    override fun getPwd() = et_login_passwd.text.toString()

    override fun getTwoPwd() = et_commit_login_passwd.text.toString()

    override fun getVerifyCode() = et_verify_code.text.toString()

    override fun getName() = et_idcard_name.text.toString()

    override fun getIdCard() = et_idcard_number.text.toString()

    override fun goMainActivty() {
        startActivity(Intent(mActivity, MainActivity::class.java))
        AppManager.instance?.finishApartActivity(MainActivity::class.java)
    }

    // Toggles the password field between plain and masked text and swaps the eye icon
    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView) {
        if (isShow) {
            Glide.with(mActivity as FragmentActivity).load(R.mipmap.ic_passwd_show).into(imageView)
            // The visible-password variation combined with the text class shows the characters,
            // while the plain password variation masks them.
            editText.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            Glide.with(mActivity as FragmentActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)
            editText.inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Nullable because it is created in initViewAndData and cleared in onDestroy, and the ?. calls
     * do nothing when it is null.
     */
    private var timer: CountDownTimer? = null

    override fun onDestroy() {
        // Cancelling stops any pending ticks from updating the button after the activity is
        // destroyed.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }
}
