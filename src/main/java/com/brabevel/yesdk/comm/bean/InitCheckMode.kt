/*
 * Gson maps numeric JSON keys onto named nullable strings, one field per key, so a field stays
 * null when its key is absent.
 */
package com.brabevel.yesdk.comm.bean

import com.google.gson.annotations.SerializedName

/**
 * The keys 1, 2, 4 and 9 equal C_PLATFORM, g_PLATFORM, B_PLATFORM and KS_PLATFORM; key 5 has a
 * second value under 5_key.
 */
data class InitCheckMode(
    @SerializedName("1")
    val cjs:String?,
    @SerializedName("2")
    val gdt:String?,
    @SerializedName("4")
    val bd:String?,
    @SerializedName("5")
    val mtg:String?,
    @SerializedName("5_key")
    val mtgKey:String?,
    @SerializedName("7")
    val ow:String?,
    @SerializedName("8")
    val imb:String?,
    @SerializedName("9")
    val ks:String?
)
