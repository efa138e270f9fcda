/*
 * Shows the signed-in user's real name and ID card number for a Carrier passed in the launching
 * Intent. The next button posts a driver audit status check for that carrier. Only when that
 * request completes without an exception does it open CarrierTemplateDetailActivity with the
 * carrier and type "certificates", set RESULT_OK and close; otherwise the error's message is
 * toasted. getBundleExtras must fill carrier before the click handler reads it.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.Carrier
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

@Suppress("NAME_SHADOWING")
class CarrierCertificatesActivity : BaseActivity1() {
    lateinit var carrier: Carrier
    override fun getLayoutId(): Int = R.layout.activity_carrier_certificates
    override fun getBundleExtras(extras: Bundle?) {
        // Throws if the extras are null or hold no Carrier under "carrier", so every caller must
        // put one there.
        carrier = extras?.getParcelable<Carrier>("carrier")!!
    }


    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("我的证件 ")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener(View.OnClickListener {
            finish()

        })
        findViewById<QMUIRoundButton>(R.id.btn_next).setChangeAlphaWhenPress(true)
        // The safe call means a missing user_name sets null text on both fields, which leaves them
        // empty.
        findViewById<TextView>(R.id.tv_driver_name).text= UserManager.getInstance().user.user_name?.realName
        findViewById<TextView>(R.id.tv_id_card_number).text= UserManager.getInstance().user.user_name?.idCard
    }

    override fun initClick() {
        findViewById<QMUIRoundButton>(R.id.btn_next).setOnClickListener(View.OnClickListener {
            // The four lambdas are the request body, the error handler, and hooks that show a
            // loading dialog before the body and hide it afterwards.
            rxLifeScope.launch({
                // carrierMobile and driverMobile both take the same username. The parsed String is
                // discarded, so await only gates the navigation: any exception it raises skips the
                // steps below and goes to the error lambda.
                RxBaseHttp.postJson("/app/v2/driverArchive/checkDriverAuditStatus")
                    .add("carrierMobile", UserManager.getInstance().user.user_name?.username)
                    .add("driverMobile", UserManager.getInstance().user.user_name?.username)
                    .add("systemFlag", carrier.systemFlag)
                    .add("socialCreditCode", carrier.socialCreditCode)
                    .toParser<String>(object : BaseResponseParser<String>() {})
                    .await()
                var intent = Intent(mActivity, CarrierTemplateDetailActivity::class.java)
                intent.putExtra("carrier", carrier)
                intent.putExtra("type", "certificates")

                startActivity(intent)
                // Set before finish so that a caller which started this screen for a result
                // receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()

            }, {
                // Shows the message from getMsgDesc for whatever the request or parsing threw.
                ToastUtil.showShort(it.getMsgDesc())
            },
                { showLoadingDialog(getStringXml(R.string.loading), false) },
                { hideLoadingDialog() }
            )

        })
    }

}
