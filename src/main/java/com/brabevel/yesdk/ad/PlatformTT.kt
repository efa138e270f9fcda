package com.brabevel.yesdk.ad

import com.brabevel.yesdk.comm.event.YYDrawStreamProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode

/**
 * Draw-stream ads of Module-C (platform 1). Its ad network SDK is not in this build, so a load
 * finds no data and says so through the proxy's event listener.
 */
class PlatformTT : YYDrawStreamProxy.Platform {
    override fun load(proxy: YYDrawStreamProxy, id: String) {
        proxy.mEvent.onError(1, YYError.D_STM_TT_NO_DATA.getErrorCode(), "Module-C is not in this build")
    }
}
