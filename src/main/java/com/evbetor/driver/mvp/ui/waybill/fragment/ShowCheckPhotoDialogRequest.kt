/*
 * Loads the sign-in configuration for a material and shows its notice in a CheckPhotoDialog, then
 * opens CheckPhotoActivity. The request body carries the company code, the material code and a
 * signTypes array picked from businessType. The call suspends until the CheckPoint arrives, and
 * the dialog gets that CheckPoint's notice image and time. When the dialog is dismissed, the
 * activity is launched with the waybill number, both codes and the business type.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.ui.activity.CheckPhotoActivity
import com.evbetor.driver.mvp.ui.waybill.dialog.CheckPhotoDialog
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 展示拍照签收须知并跳入拍照签收界面
 */
suspend fun WaybillDetailsFragment.showCheckPhotoDialogRequest(
    socialCreditCode: String,
    materialCode: String
) {
    // Using a map lets signTypes be left out entirely when businessType matches none of the three
    // checks.
    val map: MutableMap<String, Any> = HashMap()
    map["corpSocialCreditCode"] = socialCreditCode
    map["code"] = materialCode
    // The first matching check wins. For example, a purchase type sends [1, 3], sell or allocate
    // sends [2, 3], and any other type sends no signTypes key.
    if (BusinessHelper.isPurchase(businessType)) {
        map["signTypes"] = intArrayOf(1, 3)
    } else if (BusinessHelper.isSell(businessType)) {
        map["signTypes"] = intArrayOf(2, 3)
    } else if (BusinessHelper.isAllocate(businessType)) {
        map["signTypes"] = intArrayOf(2, 3)
    }
    val point = RxBaseHttp.postJson("/api/wap/driver/sign/info")
        .addAll(map)
        .toParser<CheckPoint>(object : BaseResponseParser<CheckPoint>() {})
        .await()
    // Without signConfigDto there is no notice image, and a notice time of 0 enables the button
    // at once.
    CheckPhotoDialog(
        mActivity,
        point.signConfigDto?.noticeImg,
        point.signConfigDto?.noticeTime ?: 0
    ).apply {
        // The dismiss listener is attached right after show(). Any dismissal reported after this
        // point opens the photo screen.
        show()
        setOnDismissListener {
            // These four extras give CheckPhotoActivity the waybill, company, material and
            // business context it was opened for.
            Intent(mActivity, CheckPhotoActivity::class.java).apply {
                putExtra("transBillNo", waybill.transBillNo)
                putExtra("socialCreditCode", socialCreditCode)
                putExtra("materialCode", materialCode)
                putExtra("businessType", businessType)
                startActivity(this)
            }
        }
    }
}
