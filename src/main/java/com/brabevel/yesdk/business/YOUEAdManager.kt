package com.brabevel.yesdk.business

/**
 * The host app's settings for the SDK, made once by [Builder] and handed to YOUEAdSdk.initSDK.
 */
class YOUEAdManager private constructor(builder: Builder) {
    val appId: String = builder.appId
    val appName: String = builder.appName
    val supportMultiProcess: Boolean = builder.supportMultiProcess
    val setCustomController: YOUECustomController = builder.customController
    val channel: Int = builder.channel

    class Builder {
        internal var appId = ""
        internal var appName = ""
        internal var supportMultiProcess = false
        internal var customController = YOUECustomController()
        internal var channel = 0

        fun appId(appId: String) = apply { this.appId = appId }

        fun appName(appName: String) = apply { this.appName = appName }

        fun supportMultiProcess(support: Boolean) = apply { this.supportMultiProcess = support }

        fun setCustomController(controller: YOUECustomController) = apply { this.customController = controller }

        fun setChannel(channel: Int) = apply { this.channel = channel }

        fun build() = YOUEAdManager(this)
    }
}
