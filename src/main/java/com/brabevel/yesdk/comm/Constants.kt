/*
 * Compile-time constants: cache folder names, ad type codes kept as strings, log tags, event ids,
 * platform ids as integers, a version string and request limits.
 */
package com.brabevel.yesdk.comm

object Constants {
    const val SV="6"
    const val ANDROID="Android"
    const val FILE_PATH_RESOURCE="/yy_cache_resource"
    const val FILE_PATH_DOWNLOAD="/yy_cache_download"
    // 信息流
    const val TYPE_STREAM="4"
    // 激励视频
    const val TYPE_REWARD="7"
    // 全屏视频
    const val TYPE_FULL_SCREEN_V="5"
    // 横幅
    const val TYPE_BANNER="3"
    // 自定义广告
    const val TYPE_CUSTOM_AD=""
    // 开屏
    const val TYPE_SPLASH="1"
    // 插屏
    const val TYPE_INTERSTITIAL="2"
    // 视频流
    const val TYPE_DRAW_STREAM="6"


    // 日志打印
    const val YOUE_AD_MSG="UEAd_Msg "
    /**
     * The tag strings end in a space, so text joined straight after them stays separate.
     */
    const val YOUE_AD_SDK="UEAds "
    const val REWARD_VIDEO_TAG="rewardVideoAds"
    const val FULLSCREEN_VIDEO_TAG="fullscreenVideoAds"
    const val NATIVE_STREAM_TAG="native streamAds"
    const val DRAW_NATIVE_STREAM_TAG="draw native streamAds"
    const val BANNER_TAG="bannerAds"
    const val SPLASH_TAG="splashAds"
    const val INTERSTITIAL_TAG="interstitialAds"

    // 事件
    const val EVENT_SHOW=1
    const val EVENT_CLICK=2


    //不同Sdk对应平台
    const val C_PLATFORM=1
    /**
     * Platform ids are Ints while the TYPE_ ad codes are Strings, so the two sets cannot be
     * compared directly.
     */
    const val g_PLATFORM=2
    const val B_PLATFORM=4
    const val Y_PLATFORM=6
    const val KS_PLATFORM=9

    const val UE_VERSION="1.3.6.5"

    // 商店联盟
    const val STORE_ALLIANCE=10

    // 个性化广告
    const val PERSONALISE_AD=11


    // 加密Key
    const val secret="YOUR_SECRET"

    const val minTimeOut=1800

    // 请求广告重试次数
    const val retryFrequency=2
}
