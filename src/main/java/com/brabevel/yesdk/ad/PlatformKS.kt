package com.brabevel.yesdk.ad

import com.brabevel.yesdk.comm.event.YYDrawStreamProxy
import com.brabevel.yesdk.comm.platform.YYError
import com.brabevel.yesdk.comm.platform.getErrorCode

/**
 * Draw-stream ads of Module-KS (platform 9). Its ad network SDK is not in this build, so a load
 * finds no data and says so through the proxy's event listener.
 */
class PlatformKS : YYDrawStreamProxy.Platform {
    override fun load(proxy: YYDrawStreamProxy, id: String) {
        proxy.mEvent.onError(9, YYError.D_STM_KS_NO_DATA.getErrorCode(), "Module-KS is not in this build")
    }
}
