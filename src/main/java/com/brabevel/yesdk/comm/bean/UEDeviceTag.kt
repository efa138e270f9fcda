package com.brabevel.yesdk.comm.bean

/**
 * UE获取的DeviceID
 * @property DID String
 */
data class UEDeviceTag(
    val DID:String
)
