/*
 * Initializes the GDT ad SDK at most once. A null or blank appId is ignored. Otherwise the SDK is
 * started with the app ID, then the channel and the mediation tool are set. _sInit, read by
 * isInit, is set last, so a throw leaves it false and a later call retries.
 */
package com.brabevel.yesdk.comm.holder

import android.content.Context

import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.utils.UELogger

object GDTAdManagerHolder {
    private var _sInit = false
    fun isInit() = _sInit

    fun init(context: Context, config: YOUEAdManager, appId: String?) {
        if (appId.isNullOrBlank()) return

        doInit(context, config, appId)
    }

    private fun doInit(context: Context, config: YOUEAdManager, appId: String) {
        if (!_sInit) {
            UELogger.i("Module-G Start Loading")

            GDTAdSdk.init(context, appId)

            GlobalSetting.setChannel(config.channel)

            GlobalSetting.setEnableMediationTool(true)

            _sInit = true
        }
    }
}
