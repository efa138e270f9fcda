/*
 * Acts as a hub of up to three rounded panels: certificates, vehicle and bank card. A panel is
 * revealed only when the carrier's functionIds contain its matching id. Tapping a panel forwards
 * the same Carrier under "carrier" to CarrierCertificatesActivity, CarrierVehicleListActivity or
 * CarrierBankCardListActivity. The carrier extra is required, because getBundleExtras asserts it
 * non-null.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Carrier

class CarrierQualificationSubmitActivity : BaseActivity1() {
    private lateinit var carrier: Carrier
    override fun getLayoutId(): Int = R.layout.activity_qualification_submit
    override fun getBundleExtras(extras: Bundle?) {
        carrier = extras?.getParcelable<Carrier>("carrier")!!
    }


    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("资质提交")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener(View.OnClickListener {
            finish()

        })
        // Corner radius is the dp_10 dimension converted to pixels, applied alike to all three
        // panels.
        findViewById<QMUILinearLayout>(R.id.ll_certificates).setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        findViewById<QMUILinearLayout>(R.id.ll_vehicle).setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        findViewById<QMUILinearLayout>(R.id.ll_bank_card).setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))

        // A null list reveals nothing, ids with no branch are ignored, and a duplicate id just
        // sets VISIBLE again. The code never hides a panel, so any panel not matched keeps the
        // visibility set by the layout.
        carrier.functionIds?.forEach {
            when (it) {
                "5fc8efb4d7724fee910ea6fa8b18bba6" -> //证件资质
                    findViewById<QMUILinearLayout>(R.id.ll_certificates).visibility = View.VISIBLE
                "be355abfa0d34fd18cf3f81424526cab"->//车辆资质
                    findViewById<QMUILinearLayout>(R.id.ll_vehicle).visibility = View.VISIBLE
                "b14129228303492083384b50c4c227da"->//银行卡
                    findViewById<QMUILinearLayout>(R.id.ll_bank_card).visibility = View.VISIBLE
            }

        }
    }

    override fun initClick() {
        // Listeners are attached to all three panels regardless of visibility.
        findViewById<QMUILinearLayout>(R.id.ll_certificates).setOnClickListener(View.OnClickListener {
            var intent = Intent(mActivity, CarrierCertificatesActivity::class.java)
            intent.putExtra("carrier", carrier)

            // Started without a request code, so the RESULT_OK that CarrierCertificatesActivity
            // sets is not delivered back here, and this screen stays on the back stack.
            startActivity(intent)
        })
        findViewById<QMUILinearLayout>(R.id.ll_vehicle).setOnClickListener(View.OnClickListener {
            var intent = Intent(mActivity, CarrierVehicleListActivity::class.java)
            intent.putExtra("carrier", carrier)
            startActivity(intent)
        })
        findViewById<QMUILinearLayout>(R.id.ll_bank_card).setOnClickListener(View.OnClickListener {
            var intent = Intent(mActivity, CarrierBankCardListActivity::class.java)
            intent.putExtra("carrier", carrier)
            startActivity(intent)
        })
    }

}
