/*
 * Handles a location fix for waybill check-in. It fetches the sign points configured for the
 * credit code, material code and sign types, walks them in order, and posts a sign request at the
 * first point whose radius contains the driver. A material mismatch, no point in range, or a
 * location error ends with the loading dialog closed and a tip. Request failures show their
 * message, and the last callback given to launch closes the loading dialog.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import androidx.lifecycle.rxLifeScope
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.DeviceUtils
import com.evbetor.driver.common.manager.LocationManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.CheckPoint
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class OnGrantedLocationListener(
    private val fragment: WaybillDetailsFragment,
    private val socialCreditCode: String,
    private val materialCode: String,
    private val signTypes: IntArray,
    private val businessTypeEnum: String
) : LocationManager.MapLocationListener {

    override fun onLocationChanged(aMapLocation: AMapLocation) {
        // Built once from the fix and reused for every distance check and for the coordinates
        // posted with the sign request.
        val lng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
        // Runs in the fragment's rxLifeScope; the second lambda reports failures of either
        // request, the third does nothing, and the fourth closes the loading dialog.
        fragment.rxLifeScope.launch({
            //先获取签到点列表
            val point = RxBaseHttp.postJson("/api/wap/driver/sign/info")
                .add("corpSocialCreditCode", socialCreditCode)
                .add("code", materialCode)
                .add("signTypes", signTypes)
                .toParser(object : BaseResponseParser<CheckPoint>() {})
                .await()
            // A null list throws here and reaches the error lambda; an empty list skips the loop
            // and ends with the out-of-range tip.
            val points = point.list!!
            //判断当前位置是否在签到点范围内
            for (i in points.indices) {
                val p = points[i]
                val distance =
                    AMapUtils.calculateLineDistance(lng, LatLng(p.latitude, p.longitude))
                // The comparison is strict, so a distance of 100 against a radius of 100 skips the
                // point; only the first point that passes is used.
                if (distance < p.radius) {
                    //如果配置的有物料码，则判断物料是否在配置范围内
                    val materialCodeList = p.materialCodeList
                    // A null or empty list means no material restriction; otherwise the material
                    // code must be listed, or the list must contain ALL.
                    if (!materialCodeList.isNullOrEmpty()) {
                        if (!(materialCodeList.contains(materialCode)
                                    || materialCodeList.contains("ALL"))
                        ) {
                            fragment.hideLoadingDialog()
                            fragment.showTipInfoDialog("物料校验错误")
                            // Ends the whole check, even if a later point in range would accept
                            // the material.
                            return@launch
                        }
                    }

                    //签到
                    RxBaseHttp.postJson("/api/wap/driver/transbill/signTransBill")
                        .add("deviceId", DeviceUtils.getAndroidID())
                        .add("transBillNo", fragment.waybill.transBillNo)
                        .add("longitude", lng.longitude)
                        .add("latitude", lng.latitude)
                        .add("sourceSocialCode", socialCreditCode)
                        .add("signPointId", p.id)
                        .add("innerTag", "0")
                        .add("offlineBill", fragment.waybill.offlineBill)
                        .add("businessTypeEnum", businessTypeEnum)
                        .toParser(object : BaseResponseParser<String>() {})
                        .await()
                    fragment.showTipInfoDialog("签到成功")
                    fragment.refreshWaybillData()
                    // Leaves the loop, so at most one sign request is sent per fix.
                    return@launch
                }
            }
            // Reached when no point lies within its radius.
            fragment.hideLoadingDialog()
            fragment.showTipInfoDialog("不在签到范围内")
        }, {
            fragment.showTipInfoDialog(it.msgDesc)
        }, { }, {
            fragment.hideLoadingDialog()
        })
    }

    /**
     * Closes the loading dialog and shows the error text after a fixed prefix.
     */
    override fun onLocationError(error: String) {
        fragment.hideLoadingDialog()
        fragment.showTipInfoDialog("定位失败：${error}")
    }
}
