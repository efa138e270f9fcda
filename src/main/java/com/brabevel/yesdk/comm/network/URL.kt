/*
 * Builds full request URLs for the ad service by joining a host prefix with one of the relative
 * endpoint paths declared below. The prefix comes from the driver.server JVM property when it is
 * set. Otherwise the release flag picks the production host or the demo host.
 */
package com.brabevel.yesdk.comm.network

object URL {

    private const val BASE_URL = "https://api.adservice.example/"
    private const val DEBUG_URL = "https://demo.adservice.example/"

    /**
     * Read only by getAPI, and only when driver.server is unset: true selects BASE_URL and false
     * selects DEBUG_URL.
     */
    private var release = true

    /**
     * Paths are appended as given, so they carry no leading slash; getAPI(INIT) with no property
     * and release true yields BASE_URL followed by ad/api/getAppId.
     */
    fun getAPI(url : String): String{
        val builder = StringBuilder()
        // The JVM property driver.server (scheme://host:port) puts a server on this machine in
        // place of the SDK's own host.
        val local = System.getProperty("driver.server")
        if (local != null) {
            // Trailing slashes are stripped and exactly one is added back, so a value ending in no
            // slash, one slash or several slashes still gives a single slash before the path.
            builder.append(local.trimEnd('/')).append('/')
        } else if(release){
            builder.append(BASE_URL)
        }else {
            builder.append(DEBUG_URL)
        }
        return builder.append(url).toString()
    }

    /**
     * 初始化
     */
    const val INIT ="ad/api/getAppId"
    /**
     * 生成设备标识号
     */
    const val GENERATE_IDENTIFIER = "ad/apiinit/device"

    /**
     * 信息流
     */
    const val STREAM = "ad/api/stream"

    /**
     * draw信息流
     */
    const val DRAW_STREAM = "ad/api/draw_info_stream"

    const val STORE_ALLIANCE = "ad/api/sclmad"

    /**
     * APP下载广告
     */
    const val DOWNLOAD_AD = "ad/apicustom/ad"

    /**
     * 自定义广告
     */
    const val CUSTOM_AD = "ad/api/customAd"

    /**
     * 开屏广告
     */
    const val SPLASH = "ad/api/opening"

    /**
     * 激励视频
     */
    const val REWARD = "ad/api/incentive_video"

    /**
     * 全屏视频
     */
    const val FULLSCREEN_VIDEO = "ad/api/full_screen"

    /**
     * 上报链接请求
     */
    const val REPORT_LINK = "ad/apireport/linkopen"

    /**
     * 上报唤醒请求
     */
    const val REPORT_WAKEUP = "ad/apireport/appwur"

    /**
     * 上报事件
     */
    const val REPORT_EVENT = "ad/apireport/sclm_reported"

    /**
     * 上报下载
     */
    const val REPORT_DOWNLOAD = "ad/apireport/appdlr"

    /**
     * 插屏
     */
    const val INTERSTITIAL = "ad/api/screen"

    /**
     * banner接口
     */
    const val BANNER = "ad/api/banner"
}
