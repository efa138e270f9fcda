/*
 * Reads and writes SDK settings in one SecuritySharedPreference file named by CONFIG_NAME, opened
 * in private mode. The constants are its keys: SDK, device and user ids, per-network app and
 * placement ids, and the last platform and orientation used for each ad format. Each accessor
 * builds a new SecuritySharedPreference on every call, so callers hold no handle and need no setup
 * step. Writes go through its editor and finish with apply.
 */
package com.brabevel.yesdk.utils

import android.content.Context

/**
 * 存储
 * 安全加密存储
 */
object UESpUtils {

    private const val CONFIG_NAME = "ye_ad_config"
    /**
     * The banner and splash controllers read this key before each ad request; getString returns
     * null until it has been saved.
     */
    const val YOUE_ID = "ye_id"
    const val Y_DID = "yy_d_id"
    const val Y_AUID = "yy_auid"

    const val C_ID = "csj_id"
    const val G_ID = "gdt_id"
    const val B_ID = "baidu_id"
    const val KS_ID = "ks_id"

    /**
     * eg:
     * csj_banner_id
     * csj_fullScreen_video_id
     * csj_interstitial_id
     * csj_rewardVideo_id
     * csj_splash_id
     * csj_stream_id
     * csj_draw_stream_id
     */
    const val C_BANNER_ID = "csj_banner_id"
    const val C_FULLSCREEN_VIDEO_ID = "csj_fullScreen_video_id"
    const val C_INTERSTITIAL_ID = "csj_interstitial_id"
    const val C_REWARD_ID = "csj_rewardVideo_id"
    const val C_SPLASH_ID = "csj_splash_id"
    const val C_STREAM_ID = "csj_stream_id"
    const val C_DRAW_STREAM_ID = "csj_draw_stream_id"

    /**
     * eg:
     * gdt_banner_id
     * gdt_interstitial_id
     * gdt_splash_id
     * gdt_stream_id
     * gdt_fullScreen_video_id
     * gdt_rewardVideo_id
     */
    const val G_BANNER_ID = "gdt_banner_id"
    const val G_INTERSTITIAL_ID = "gdt_interstitial_id"
    const val G_SPLASH_ID = "gdt_splash_id"
    const val G_STREAM_ID = "gdt_stream_id"
    const val G_FULLSCREEN_VIDEO_ID = "gdt_fullScreen_video_id"
    const val G_REWARD_ID = "gdt_rewardVideo_id"

    /**
     * eg:
     * baidu_banner_id
     * baidu_interstitial_id
     * baidu_splash_id
     * baidu_rewardVideo_id
     */
    const val B_BANNER_ID = "baidu_banner_id"
    const val B_INTERSTITIAL_ID = "baidu_interstitial_id"
    const val B_SPLASH_ID = "baidu_splash_id"
    const val B_REWARD_ID = "baidu_rewardVideo_id"

    /**
     * eg:
     * yy_banner_id
     * yy_interstitial_id
     * yy_splash_id
     * yy_garbage_id  垃圾广告位
     */
    const val Y_BANNER_ID = "yy_banner_id"
    const val Y_INTERSTITIAL_ID = "yy_interstitial_id"
    const val Y_SPLASH_ID = "yy_splash_id"
    const val Y_GARBAGE_ID = "yy_garbage_id"

    /**
     * ks
     */
    const val KS_STREAM_ID = "ks_stream_id"
    const val KS_DRAW_STREAM_ID = "ks_draw_stream_id"
    const val KS_SPLASH_ID = "ks_splash_id"
    const val KS_REWARD_ID = "ks_rewardVideo_id"
    const val KS_FULLSCREEN_VIDEO_ID = "ks_fullscreen_video_id"
    const val KS_INTERSTITIAL_ID = "ks_interstitial_id"

    /**
     * 各广告位最后一次使用的平台与方向
     */
    const val SPLASH_P = "splash_last_platform"
    const val BANNER_P = "banner_last_platform"
    const val INTERSTITIAL_P = "interstitial_last_platform"
    /**
     * Orientation keys exist only for the interstitial, full-screen video and reward video
     * formats.
     */
    const val INTERSTITIAL_LAST_O = "interstitial_last_orientation"
    const val STREAM_P = "stream_last_platform"
    const val FULLSCREEN_V_P = "fullScreen_video_last_platform"
    const val FULLSCREEN_V_LAST_O = "fullScreen_video_last_orientation"
    const val REWARD_V_P = "rewardVideo_last_platform"
    const val REWARD_V_LAST_O = "rewardVideo_last_orientation"
    const val DRAW_STREAM_P = "draw_stream_last_platform"

    fun getString(context: Context, key: String): String? {
        // Returns null when the key is absent.
        return SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE).getString(key, null)
    }

    fun getInt(context: Context, key: String): Int {
        // Returns 0 when the key is absent, so a stored 0 cannot be told apart from no value.
        return SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE).getInt(key, 0)
    }

    fun saveString(context: Context, key: String, value: String?) {
        // A null or blank value is dropped and the old entry kept, so this call cannot clear a
        // key; only clearAll removes entries.
        if (value.isNullOrBlank()) return
        val edit: SecuritySharedPreference.SecurityEditor =
            SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE).edit()
        edit.putString(key, value)
        edit.apply()
    }

    fun saveInt(context: Context, key: String, value: Int) {
        // Unlike saveString, every value is written, including 0.
        val edit: SecuritySharedPreference.SecurityEditor = SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE).edit()
        edit.putInt(key, value)
        edit.apply()
    }

    fun clearAll(context: Context) {
        val edit: SecuritySharedPreference.SecurityEditor = SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE).edit()
        // Removes every key in this file, including the SDK id the ad controllers read, so their
        // next request finds null there.
        edit.clear().apply()
    }
}
