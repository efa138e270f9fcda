/*
 * Lets the user change their password using three fields: old, new and confirm. Each field has an
 * eye icon that switches between masked and plain text. The button hands the work to the
 * presenter, which reads the inputs back through this view's getters. Each flag is flipped before
 * showHidePasswd applies it to the field and the icon.
 */
package com.evbetor.driver.mvp.ui.activity

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.ChangePwdContract
import com.evbetor.driver.mvp.model.ChangePwdModel
import com.evbetor.driver.mvp.presenter.ChangePwdPresenter

import kotlinx.android.synthetic.main.activity_change_pwd.*

class ChangePwdActivity : BaseActivity<ChangePwdContract.IChangePwdView, ChangePwdPresenter>(),
    ChangePwdContract.IChangePwdView {

    override fun getLayoutId() = R.layout.activity_change_pwd

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {
        top_bar.setTitle("修改密码")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                finish()
            }

        btn_reset_pwd.setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        iv_show_old_pwd.setOnClickListener {
            isShowOldPasswd = !isShowOldPasswd
            showHidePasswd(isShowOldPasswd, et_old_pwd, iv_show_old_pwd)
        }
        iv_show_new_pwd.setOnClickListener {
            isShowNewPasswd = !isShowNewPasswd
            showHidePasswd(isShowNewPasswd, et_new_pwd, iv_show_new_pwd)
        }

        iv_show_two_pwd.setOnClickListener {
            isShowCommitPasswd = !isShowCommitPasswd
            showHidePasswd(isShowCommitPasswd, et_two_pwd, iv_show_two_pwd)
        }

        btn_reset_pwd.setOnClickListener {
            // When mPresenter is null, the safe call does nothing and the tap is silently dropped.
            mPresenter?.changePwd()
        }
    }

    override fun createPresenter(): ChangePwdPresenter {
        return ChangePwdPresenter(ChangePwdModel())
    }

    // Returns an empty string because this screen has no phone field, though the view contract
    // still requires the getter; getVerifyCode is empty for the same reason.
    override fun getPhone(): String {
        return ""
    }

    override fun getVerifyCode(): String {
        return ""
    }


    override fun getOldPwd(): String {
        return et_old_pwd.text.toString()
    }

    override fun getPwd(): String {
        return et_new_pwd.text.toString()
    }

    override fun getTwoPwd(): String {
        return et_two_pwd.text.toString()
    }

    // All three flags start false, so the first tap on each eye icon shows that field in plain
    // text.
    private var isShowOldPasswd: Boolean = false
    private var isShowNewPasswd: Boolean = false
    private var isShowCommitPasswd: Boolean = false

    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView) {
        if (isShow) {
            // The cast throws ClassCastException if mActivity is not a FragmentActivity.
            Glide.with(mActivity as FragmentActivity).load(R.mipmap.ic_passwd_show).into(imageView)
            // The visible-password variation combined with the text class shows the characters;
            // the else branch restores masking with the password variation.
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            Glide.with(mActivity as FragmentActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)
            editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

}
