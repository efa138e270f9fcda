package com.brabevel.yesdk.comm.holder

import android.content.Context
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.utils.UELogger

/**
 * Module-C (platform 1). Its ad network SDK is not in this build, so there is nothing to start and
 * it never counts as initialised.
 */
object TTAdManagerHolder {
    fun init(context: Context, config: YOUEAdManager, appId: String?) {
        UELogger.w("Module-C is not in this build, app id $appId unused")
    }

    fun isInit() = false
}
