/*
 * Initializes the Baidu ad SDK once per process. init ignores a null or blank appId. doInit builds
 * the config with the app name and dialog settings, starts the SDK, then sets its permission
 * flags, two of them taken from the custom controller. _sInit, read through getSInit, is set last,
 * so if anything before it throws, a later call retries.
 */
package com.brabevel.yesdk.comm.holder

import android.content.Context

import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.BDDialogParams
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.utils.UELogger

object BDAdManagerHolder {
    private var _sInit = false
    fun getSInit() = _sInit

    fun init(context: Context, config: YOUEAdManager, appId: String?) {
        if (appId.isNullOrBlank()) return

        doInit(context, config, appId)
    }

    private fun doInit(context: Context, config: YOUEAdManager, appId: String) {
        if (!_sInit) {
            UELogger.i("Module-B Start Loading")
            val builder = BDAdConfig.Builder().setAppsid(appId).apply {
                setAppName(config.appName)
                setDialogParams(
                    BDDialogParams.Builder()
                        .setDlDialogType(0)
                        .setDlDialogAnimStyle(0)
                        .build()
                )
            }
            builder.build(context).init()
            // Device ID, storage and app list permissions are turned on every time. Location and
            // OAID follow the controller.
            MobadsPermissionSettings.setPermissionReadDeviceID(true)

            MobadsPermissionSettings.setPermissionLocation(config.setCustomController.isAllowLocation())

            MobadsPermissionSettings.setPermissionStorage(true)

            MobadsPermissionSettings.setPermissionAppList(true)

            val canOaid = config.setCustomController.isAllowGetOaid()
            MobadsPermissionSettings.setPermissionOAID(canOaid)

            _sInit = true
        }
    }
}
