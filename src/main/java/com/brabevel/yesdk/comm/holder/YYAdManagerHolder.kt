package com.brabevel.yesdk.comm.holder

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.brabevel.yesdk.base.netwaork.UEOkhttpUtils
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.comm.GenerateIdentifierCallback
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils

/**
 * The SDK's own platform (6). Until the ad server has given this device its number, asks for it;
 * the number is kept under yy_d_id, after the device's Android id.
 */
object YYAdManagerHolder {

    @SuppressLint("HardwareIds")
    fun init(context: Context, config: YOUEAdManager) {
        if (UESpUtils.getString(context, UESpUtils.Y_DID) != null) return
        UELogger.i("Module-YY Start Loading")
        val identifier = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val map = HashMap<String, String>()
        UERepository.ParameterUtils.spliceCommonParams(config.appId, map)
        UERepository.ParameterUtils.spliceDeviceInfo(context, map)
        map["android_id"] = identifier
        map["sign"] = UERepository.ParameterUtils.createSignValue(map)
        UEOkhttpUtils.post(URL.getAPI(URL.GENERATE_IDENTIFIER)).setParams(map)
            .request(GenerateIdentifierCallback(DoInitCallback(context.applicationContext, identifier)))
    }
}
