package com.brabevel.yesdk.comm.platform

import android.view.ViewGroup
import com.brabevel.yesdk.comm.event.YYSplashProxy

/**
 * Splash of a platform whose ad network SDK is not in this build: a load fails at once through the
 * event listener, so SplashAd asks the server for another platform.
 */
class UnsupportedSplashController(private val platform: Int) : YYSplashProxy() {

    override fun startLoad(id: String?, container: ViewGroup) {
        mEvent.onError(platform, getErrorCode(YYError.SP_UNKNOWN_PLATFORM), "Module-$platform is not in this build")
    }

    override fun destroy() {
    }
}
