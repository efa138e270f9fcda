/*
 * Completes a save after an OssManager upload reports back. On success it fills carArchive with
 * the logged-in user's identity and the activity's vehicle choices, and adds the carrier's
 * identifiers to hashMap. It then posts to the driver or car archive endpoint and closes the
 * activity. On failure it only hides the loading dialog and shows the message.
 */
package com.evbetor.driver.mvp.ui.activity

import androidx.lifecycle.rxLifeScope

import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.baselib.manager.UserManager

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class OssUploadCallback(val activity: CarrierTemplateDetailActivity, val carArchive: java.util.HashMap<String, Any?>, val hashMap: java.util.HashMap<String, Any?>) : OssManager.OssCompletedback {
    override fun onSuccess() {
        // The four lambdas are body, error, start and finally. The loading dialog shows before the
        // body and is hidden once it ends either way, and any thrown failure, including a failed
        // await, becomes a toast.
        activity.rxLifeScope.launch({
            carArchive["driverIdCard"] =
                UserManager.getInstance().user.user_name?.idCard
            carArchive["driverName"] =
                UserManager.getInstance().user.user_name?.realName
            carArchive["driverTel"] =
                UserManager.getInstance().user.user_name?.username
            carArchive["carNo"] =
                activity.carNo
            carArchive["carType"] =
                activity.carTypeValue
            carArchive["carPlateColor"] =
                activity.carPlateColorValue
            // A null or false isHazardous is sent as 0.
            carArchive["isHazardous"] =
                if (activity.isHazardous==true) 1 else 0
            hashMap["systemFlag"] =
                activity.carrier.systemFlag
            hashMap["socialCreditCode"] =
                activity.carrier.socialCreditCode
            // The same carArchive map, driver fields included, goes under driverArchive or
            // carArchive depending on iCertificates.
            if (activity.iCertificates()) {
                hashMap["driverArchive"] = carArchive
                RxBaseHttp.postJson("/app/v2/driverArchive/saveDriverArchive")
                    .addAll(hashMap)
                    .toParser(object : BaseResponseParser<String>() {})
                    .await()
            } else {
                //车辆
                hashMap["carArchive"] = carArchive
                RxBaseHttp.postJson("/app/v2/carArchive/saveCarArchive")
                    .addAll(hashMap)
                    .toParser(object : BaseResponseParser<String>() {})
                    .await()
            }
            ToastUtil.showShort("保存成功")
            // This line is reached only after the awaited post succeeded.
            activity.finish()
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, { activity.showLoadingDialog(activity.getStringXml(R.string.loading), false) }) {
            activity.hideLoadingDialog()
        }
    }

    override fun onFail(msg: String) {
        activity.hideLoadingDialog()
        ToastUtil.showShort(msg)
    }
}
