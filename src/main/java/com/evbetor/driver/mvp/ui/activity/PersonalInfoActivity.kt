/*
 * Shows the signed-in user's real name and ID card number from UserManager in editable fields. The
 * submit button hands the work to the presenter's submitInfo1, which reads the values through
 * getName and getIdNum. closePage then writes those same values back into the cached user, saves
 * it and closes the screen.
 */
package com.evbetor.driver.mvp.ui.activity

import android.os.Bundle
import android.widget.EditText
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.PersonalInfoContract
import com.evbetor.driver.mvp.model.PersonalInfoModel
import com.evbetor.driver.mvp.presenter.PersonalInfoPresenter
import java.util.Locale

class PersonalInfoActivity : BaseActivity<PersonalInfoContract.IPersonalInfoView, PersonalInfoPresenter>(), PersonalInfoContract.IPersonalInfoView {
    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info
    }

    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("个人信息")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
                .setOnClickListener { finish() }

        findViewById<EditText>(R.id.et_name).setText(UserManager.getInstance().user.user_name?.realName)
        findViewById<EditText>(R.id.et_idcard_number).setText(UserManager.getInstance().user.user_name?.idCard)
        findViewById<QMUIRoundButton>(R.id.btn_submit).setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        findViewById<QMUIRoundButton>(R.id.btn_submit).setOnClickListener { mPresenter?.submitInfo1() }
    }

    override fun createPresenter(): PersonalInfoPresenter {
        return PersonalInfoPresenter(PersonalInfoModel())
    }

    override fun getName(): String {
       return findViewById<EditText>(R.id.et_name).text.toString()
    }

    override fun getIdNum(): String {
        // The text is uppercased with the default locale, so an ID entered with a trailing "x" is
        // read as "X".
        return findViewById<EditText>(R.id.et_idcard_number).text.toString().uppercase(Locale.getDefault())
    }

    /**
     * If user_name is null, both ?. assignments are skipped, but upDateUser still saves the user
     * and the page still closes.
     */
    override fun closePage() {
        val user = UserManager.getInstance().user
        user.user_name?.realName = getName()
        user.user_name?.idCard = getIdNum()
        UserManager.getInstance().upDateUser(user)
        finish()
    }
}
