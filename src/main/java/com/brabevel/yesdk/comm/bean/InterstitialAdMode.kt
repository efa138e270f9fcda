/*
 * Interstitial ad settings: app and ad ids plus numeric platform and type, with no unit or key
 * fields.
 */
package com.brabevel.yesdk.comm.bean

data class  InterstitialAdMode (
    val app_id: String,
    val ad_id: String,
    val platform:Int,
    val ad_type:Int
)
