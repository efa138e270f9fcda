package com.brabevel.yesdk.comm.holder

import android.content.Context
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.utils.UELogger

/**
 * Module-KS (platform 9). Its ad network SDK is not in this build, so there is nothing to start
 * and it never counts as initialised.
 */
object KSAdManagerHolder {
    fun init(context: Context, config: YOUEAdManager, appId: String?) {
        UELogger.w("Module-KS is not in this build, app id $appId unused")
    }

    fun isInit() = false
}
