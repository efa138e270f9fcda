/*
 * Shows a form for adding a bank card for the carrier passed in the launching extras, prefilled
 * with the signed-in user's real name, ID card number and username as the phone number. On submit,
 * verify checks the fields in screen order and stops at the first problem. Once every check
 * passes, the form values are gathered into a map and posted as JSON together with the carrier's
 * systemFlag and socialCreditCode. Success shows a toast, sets RESULT_OK and finishes, while any
 * error only shows its message and leaves the form open.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.common.widget.ClearEditText
import com.evbetor.driver.mvp.model.entity.Carrier
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import java.util.HashMap
import java.util.Locale

class CarrierAddBankCardActivity : BaseActivity1() {
    /**
     * Set from the "carrier" Parcelable extra; a submit reads its systemFlag and socialCreditCode,
     * so it must be assigned before any submit.
     */
    lateinit var carrier: Carrier
    override fun getLayoutId() = R.layout.activity_carrier_add_bank_card

    override fun getBundleExtras(extras: Bundle?) {
        // The !! makes a missing bundle or missing "carrier" extra throw here rather than at
        // submit time.
        carrier = extras?.getParcelable("carrier")!!
    }

    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("新增银行卡")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                finish()
            }
        // When user_name is null the safe calls yield null, the field shows empty, and verify
        // later rejects it with the field's hint.
        findViewById<TextView>(R.id.tv_name).text = UserManager.instance.user.user_name?.realName
        findViewById<TextView>(R.id.tv_id_card_number).text = UserManager.instance.user.user_name?.idCard
        findViewById<ClearEditText>(R.id.tv_phone).setText(UserManager.instance.user.user_name?.username)
    }


    override fun initClick() {
        findViewById<QMUIRoundButton>(R.id.btn_submit).setOnClickListener {
            // Nothing is sent unless every check in verify passes.
            if (!verify()) return@setOnClickListener
            val map = HashMap<String, Any?>()
            map["cardHolderName"] = findViewById<TextView>(R.id.tv_name).text.toString()
            map["idCardNo"] = findViewById<TextView>(R.id.tv_id_card_number).text.toString()
                .uppercase(Locale.getDefault())
            map["remark"] = findViewById<ClearEditText>(R.id.tv_note).text.toString()
            map["accountBank"] = findViewById<ClearEditText>(R.id.tv_open_account).text.toString()
            map["bankName"] = findViewById<ClearEditText>(R.id.tv_bank_card_name).text.toString()
            // Taken from the stored user rather than from the screen, so it is null when user_name
            // is null.
            map["cardPackageOwnerCode"] = UserManager.instance.user.user_name?.idCard
            map["cardHolderMobile"] = findViewById<ClearEditText>(R.id.tv_phone).text.toString()
            map["bankCardNumber"] = findViewById<ClearEditText>(R.id.tv_bank_card_number).text.toString()
            // The four lambdas are, in order, the request body, the error handler, the start hook
            // that shows the loading dialog and the finishing hook that hides it.
            rxLifeScope.launch({
                // The card details go nested under bankCardArchiveDto, while the carrier
                // identifiers are top-level keys of the same body.
                RxBaseHttp.postJson("/app/v2/bankCardArchive/saveBankCardArchive")
                    .add("bankCardArchiveDto", map)
                    .add("systemFlag", carrier.systemFlag)
                    .add("socialCreditCode", carrier.socialCreditCode)
                    .toParser<String>(BankCardSaveParser())
                    .await()
                ToastUtil.showShort("新增成功")
                // The result is set before finish so the launching screen receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            },
                {
                    ToastUtil.showShort(it.getMsgDesc())
                },{
                    showLoadingDialog(getStringXml(R.string.loading), false)
                },{
                    hideLoadingDialog()
                })
        }
    }

    /**
     * Toasts the field's hint for an empty value and a fixed message for a badly formed ID or
     * phone number; tv_note is never checked, so the remark may be empty.
     */
    private fun verify(): Boolean {
        if (findViewById<TextView>(R.id.tv_name).text.toString().isEmpty()) {
            ToastUtil.showShort(findViewById<TextView>(R.id.tv_name).hint.toString())
            return false
        }
        if (findViewById<TextView>(R.id.tv_id_card_number).text.toString().isEmpty()) {
            ToastUtil.showShort(findViewById<TextView>(R.id.tv_id_card_number).hint.toString())
            return false
        }
        // The format check runs on the raw text, before the uppercasing done at submit.
        if (!RegxUtil.isIdNum(findViewById<TextView>(R.id.tv_id_card_number).text.toString())) {
            ToastUtil.showShort("请输入正确的身份证号")
            return false
        }
        if (findViewById<ClearEditText>(R.id.tv_phone).text.toString().isEmpty()) {
            ToastUtil.showShort(findViewById<ClearEditText>(R.id.tv_phone).hint.toString())
            return false
        }
        if (!RegxUtil.isPhone(findViewById<ClearEditText>(R.id.tv_phone).text.toString())) {
            ToastUtil.showShort("请输入正确的手机号")
            return false
        }
        if (findViewById<ClearEditText>(R.id.tv_bank_card_name).text.toString().isEmpty()) {
            ToastUtil.showShort(findViewById<ClearEditText>(R.id.tv_bank_card_name).hint.toString())
            return false
        }
        if (findViewById<ClearEditText>(R.id.tv_bank_card_number).text.toString().isEmpty()) {
            ToastUtil.showShort(findViewById<ClearEditText>(R.id.tv_bank_card_number).hint.toString())
            return false
        }
        if (findViewById<ClearEditText>(R.id.tv_open_account).text.toString().isEmpty()) {
            ToastUtil.showShort(findViewById<ClearEditText>(R.id.tv_open_account).hint.toString())
            return false
        }
        return true
    }
}
