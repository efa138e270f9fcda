/*
 * Lets a user set a new password after checking a verification code sent to their phone, acting as
 * the view for ChangePwdPresenter. The presenter reads the phone number, code and both passwords
 * through the getter overrides at the moment it runs. A successful code request starts a 60-second
 * countdown that keeps the send button disabled, and the reset button calls forgetPwd. The timer
 * is cancelled in onDestroy.
 */
package com.evbetor.driver.mvp.ui.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.contract.ChangePwdContract
import com.evbetor.driver.mvp.model.ChangePwdModel
import com.evbetor.driver.mvp.presenter.ChangePwdPresenter
import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPwdActivity : BaseActivity<ChangePwdContract.IChangePwdView, ChangePwdPresenter>(),
    ChangePwdContract.IChangePwdView {
    // 显示/隐藏密码
    private var isShowPasswd: Boolean = false
    // 显示/隐藏确认密码
    private var isShowCommitPasswd: Boolean = false
    //验证码倒计时
    var timer: CountDownTimer? = null

    // The timer is only created here; it starts after a code request succeeds.
    override fun initViewAndData() {
        top_bar.setTitle("忘记密码")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        //初始化一个计时器
        timer = object : CountDownTimer(
            60 * 1000.toLong(),
            1000
        ) {
            //在倒计时期间执行操作
            override fun onTick(millisUntilFinished: Long) {
                btn_send_verify_code.setEnabled(false)
                // Integer division truncates, e.g. 59,400 ms remaining shows "59秒"; the button
                // stays disabled for the whole countdown so no second request can be sent.
                btn_send_verify_code.setText((millisUntilFinished / 1000).toString() + "秒")
            }

            //当倒计时结束的时候执行操作
            override fun onFinish() {
                // After 60 seconds the button works again and its label changes to the retry text.
                btn_send_verify_code.setEnabled(true)
                btn_send_verify_code.setText("重新获取")
            }
        }
        btn_send_verify_code.setChangeAlphaWhenPress(true)
        btn_reset_pwd.setChangeAlphaWhenPress(true)
    }

    override fun createPresenter(): ChangePwdPresenter = ChangePwdPresenter(
        ChangePwdModel()
    )

    override fun getLayoutId() = R.layout.activity_forget_pwd

    override fun getBundleExtras(extras: Bundle?) {
    }

    // Each getter returns the field's raw text without trimming; any checks are left to the
    // presenter.
    override fun getVerifyCode(): String = et_verify_code.text.toString()

    override fun getPhone(): String = et_phone.text.toString()

    override fun getPwd(): String = et_passwd.text.toString()

    override fun getTwoPwd(): String = et_two_passwd.text.toString()

    // The old password is always empty here because this flow does not ask for it, although it
    // shares the contract used for changing a password.
    override fun getOldPwd() = ""


    override fun initClick() {
        btn_send_verify_code.setOnClickListener {
            // On failure the button stays enabled and no countdown starts.
            mPresenter?.sendVerifyCode(object : RequestCallback<Any?> {
                override fun onSuccess(t: Any?) {
                    timer?.start()
                }

                override fun onFail(msg: String?) {

                }
            })
        }

        iv_show_passwd.setOnClickListener {
            // Flips the flag first so that showHidePasswd applies the new state.
            isShowPasswd = !isShowPasswd
            showHidePasswd(isShowPasswd, et_passwd, iv_show_passwd)
        }

        iv_show_two_passwd.setOnClickListener {
            isShowCommitPasswd = !isShowCommitPasswd
            showHidePasswd(isShowCommitPasswd, et_two_passwd, iv_show_two_passwd)
        }

        btn_reset_pwd.setOnClickListener {
            mPresenter?.forgetPwd()
        }
    }
    // Shows the matching eye icon and switches the input type between the visible-password and
    // masked-password variations.
    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView){
        if (isShow) {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_show).into(imageView)
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    // Cancels the countdown so onTick and onFinish no longer update the button after the activity
    // is destroyed.
    override fun onDestroy() {
        if (timer != null){
            timer?.cancel()
            timer = null
        }
        super.onDestroy()
    }
}
