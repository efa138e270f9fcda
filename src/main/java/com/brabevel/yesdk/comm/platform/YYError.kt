/*
 * Maps each YYError, named by ad format and ad network, to a numeric error code, with lookups for
 * both Kotlin and Java callers. getErrorCode reads sdkError and falls back to 1000. The
 * two-argument form prefixes a platform number to that code by joining their text. getErrorInfo
 * reads a separate map that holds only NO_DATA.
 */
package com.brabevel.yesdk.comm.platform

/**
 * 错误类型：SP 开屏, INTS 插屏, BAN 横幅, STM 信息流, FCV 全屏视频, D_STM draw信息流, RWD 激励视频
 */
enum class YYError {
    SP_UNKNOWN_PLATFORM, SP_ILLEGAL_SIZE, SP_BD_AD_FAILED, SP_IMB_AD_FAILED, SP_RENDER_FAILED,
    INTS_UNKNOWN_PLATFORM, INTS_TX_RENDER_FAILED, INTS_BD_AD_FAILED, INTS_IMB_FAILED,
    BAN_UNKNOWN_PLATFORM, BAN_BD_AD_FAILED, BAN_MTG_AD_FAILED, BAN_IMB_FAILED,
    STM_UNKNOWN_PLATFORM, STM_TT_NO_DATA, STM_TX_NO_DATA, STM_KS_NO_DATA, STM_TX_RENDER_FAILED,
    FCV_UNKNOWN_PLATFORM, FCV_TX_RENDER_FAILED, FCV_MTG_SHOW_FAILED, FCV_MTG_LOAD_FAILED, FCV_OW_VIDEO_ERROR,
    D_STM_UNKNOWN_PLATFORM, D_STM_TT_NO_DATA, D_STM_KS_NO_DATA, D_STM_KS_VIDEO_ERROR,
    RWD_UNKNOWN_PLATFORM, RWD_TT_VIDEO_ERROR, RWD_BD_AD_FAILED, RWD_BD_VIDEO_DOWNLOAD_FAILED,
    RWD_MTG_LOAD_FAILED, RWD_MTG_SHOW_FAILED, RWD_OW_VIDEO_ERROR,
    /**
     * NO_DATA is the only value missing from sdkError, so its code lookup yields 1000; it is also
     * the only value present in sdkErrorInfo.
     */
    NO_DATA
}

/**
 * 平台广告错误码映射
 */
private val sdkError = mapOf(

    //#开屏错误-begin
    YYError.SP_UNKNOWN_PLATFORM to 6011,                                      //未知平台：6011
    YYError.SP_ILLEGAL_SIZE to 4013,
    YYError.SP_BD_AD_FAILED to 4101,                                          //加载失败：41xx
    YYError.SP_IMB_AD_FAILED to 8101,                                         //加载失败：81xx
    //#开屏错误-end

    YYError.SP_RENDER_FAILED to 6102,                                         //自渲染失败

    //#插屏-begin
    YYError.INTS_UNKNOWN_PLATFORM to 6021,                                    //未知平台：6021
    YYError.INTS_TX_RENDER_FAILED to 2202,                                    //渲染错误(腾讯)

    YYError.INTS_BD_AD_FAILED to 4202,                                        //加载失败：42xx
    YYError.INTS_IMB_FAILED to 8201,
    //#插屏-end

    //#横幅-begin
    YYError.BAN_UNKNOWN_PLATFORM to 6031,
    YYError.BAN_BD_AD_FAILED to 4301,
    YYError.BAN_MTG_AD_FAILED to 5301,
    YYError.BAN_IMB_FAILED to 8301,

    //#信息流-begin
    YYError.STM_UNKNOWN_PLATFORM to 6041,
    YYError.STM_TT_NO_DATA to 1401,
    YYError.STM_TX_NO_DATA to 2401,
    YYError.STM_KS_NO_DATA to 8401,

    YYError.STM_TX_RENDER_FAILED to 2402,
    //#信息流-end

    //#全屏视频-begin
    YYError.FCV_UNKNOWN_PLATFORM to 6051,
    YYError.FCV_TX_RENDER_FAILED to 2502,
    YYError.FCV_MTG_SHOW_FAILED to 5501,
    YYError.FCV_MTG_LOAD_FAILED to 5502,
    YYError.FCV_OW_VIDEO_ERROR to 7052,
    //#全屏视频-end

    //#draw信息流-begin
    YYError.D_STM_UNKNOWN_PLATFORM to 6061,
    YYError.D_STM_TT_NO_DATA to 1601,
    YYError.D_STM_KS_NO_DATA to 9601,
    YYError.D_STM_KS_VIDEO_ERROR to 9602,
    //#draw信息流-end

    //#激励视频-begin
    YYError.RWD_UNKNOWN_PLATFORM to 6071,
    YYError.RWD_TT_VIDEO_ERROR to 1701,
    YYError.RWD_BD_AD_FAILED to 4701,
    YYError.RWD_BD_VIDEO_DOWNLOAD_FAILED to 4702,
    /**
     * 加载失败：57xx
     * */
    YYError.RWD_MTG_LOAD_FAILED to 5701,
    /**
     * 展示失败：57xx
     * */
    YYError.RWD_MTG_SHOW_FAILED to 5702,
    YYError.RWD_OW_VIDEO_ERROR to 7072
    //#激励视频-end
)

/**
 * Every value except NO_DATA has a mapped code, so SP_BD_AD_FAILED gives 4101 and NO_DATA gives
 * 1000.
 */
fun getErrorCode(type: YYError): Int{
    return sdkError[type] ?: 1000
}

/**
 * This extension compiles to a static method with the same JVM signature as the top-level
 * getErrorCode(YYError), so it needs its own JVM name; Java callers use errorCodeOf.
 */
@JvmName("errorCodeOf")
fun YYError.getErrorCode(): Int = getErrorCode(this)

/**
 * 平台编号与错误码拼接后的数值
 */
fun getErrorCode(platform: Int,type: YYError): Int{
    // Platform 4 with SP_BD_AD_FAILED joins 4 and 4101 into 44101. A type without a code, such as
    // NO_DATA, gives text like 4null, and toInt throws NumberFormatException, as it also does when
    // the joined digits exceed the Int range.
    return (platform.toString() + sdkError[type].toString()).toInt()
}

private val sdkErrorInfo = mapOf<YYError,ErrorInfo>(
    YYError.NO_DATA to ErrorInfo(-203,"Result data is null")
)

/**
 * Only NO_DATA maps to ErrorInfo(-203, ...); every other type gets a new ErrorInfo with code 1000
 * on each call.
 */
fun getErrorInfo(type: YYError): ErrorInfo{
    return sdkErrorInfo[type] ?: ErrorInfo(1000,"Unknown")
}

/**
 * Renamed for the JVM because of the same signature clash as errorCodeOf.
 */
@JvmName("errorInfoOf")
fun YYError.getErrorInfo(): ErrorInfo = getErrorInfo(this)
