/*
 * Reports the SIM operator name and the connection state through ConnectivityManager and
 * TelephonyManager. getNetworkState returns a display label. It gives no network when there is
 * none, and Wi-Fi when the Wi-Fi interface is connected or connecting. Otherwise it gives the
 * mobile generation plus the technology name read from TelephonyManager. Permission checks go
 * through YYAppUtils.checkPermission, and both branches that treat a permission as missing return
 * the generic mobile-data label. isNetConnected and isWifiConnected return booleans about the
 * active network, and the latter counts Ethernet as well as Wi-Fi.
 */
package com.brabevel.yesdk.base.utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.*

class YYNetInfoUtils {
    companion object {
        /**
         * These labels are returned to callers as they are; the generation labels get a technology
         * name appended directly.
         */
        private val NETWORK_NONE = "无网络"
        private val NETWORK_WIFI = "WIFI"
        private val NETWORK_UNKNOWN = "移动流量"
        private val NETWORK_2G = "2G"
        private val NETWORK_3G = "3G"
        private val NETWORK_4G = "4G"
        private val NETWORK_5G = "5G"


        fun getOperatorName(context: Context): String {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            //与sim卡运营商相关
            val s = telephonyManager.simOperatorName
            // A missing or blank SIM operator name, for example when there is no SIM, reports
            // "Unknown".
            if (s.isNullOrBlank()) {
                return "Unknown"
            } else {
                return telephonyManager.simOperatorName
            }
        }

        fun getNetworkState(context: Context): String {
            // A true result from YYAppUtils.checkPermission is handled as the permission being
            // absent: it is logged and answered with the mobile-data label.
            if (YYAppUtils.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                BaseLogger.e("Missing permission [ ACCESS_NETWORK_STATE ]")
                return NETWORK_UNKNOWN
            }

            // 得到连接管理器对象
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A null or unavailable active network gives the no-network label.
            if (activeNetworkInfo?.isAvailable == true) {
                // Wi-Fi is checked before the mobile type, so a connecting Wi-Fi interface already
                // takes priority.
                val mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (mWiFiNetworkInfo != null) {
                    val state = mWiFiNetworkInfo.state
                    if (state != null) {
                        // 判断是否正在使用WIFI网络
                        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                            return NETWORK_WIFI
                        }
                    }
                }

                if (YYAppUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    BaseLogger.e("Missing permission [ READ_PHONE_STATE ]")
                    return NETWORK_UNKNOWN
                }
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // From API 24 the data network type is read; older versions use networkType.
                val networkType = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    telephonyManager.dataNetworkType
                }else{
                    telephonyManager.networkType
                }


                // Labels are joined with no separator, for example NETWORK_TYPE_LTE gives "4GLTE".
                // Any unlisted type returns the same label as a missing permission.
                return when (networkType) {
                    NETWORK_TYPE_GPRS -> NETWORK_2G + "GPRS"
                    NETWORK_TYPE_EDGE -> NETWORK_2G + "EDGE"
                    NETWORK_TYPE_UMTS -> NETWORK_3G + "UMTS"
                    NETWORK_TYPE_HSDPA -> NETWORK_3G + "HSDPA"
                    NETWORK_TYPE_HSUPA -> NETWORK_3G + "HSUPA"
                    NETWORK_TYPE_HSPA -> NETWORK_3G + "HSPA"
                    NETWORK_TYPE_CDMA -> NETWORK_2G + "CDMA"
                    NETWORK_TYPE_EVDO_0 -> NETWORK_3G + "EVDO_0"
                    NETWORK_TYPE_EVDO_A -> NETWORK_3G + "EVDO_A"
                    NETWORK_TYPE_EVDO_B -> NETWORK_3G + "EVDO_B"
                    NETWORK_TYPE_IDEN -> NETWORK_2G + "IDEN"
                    NETWORK_TYPE_LTE -> NETWORK_4G + "LTE"
                    NETWORK_TYPE_EHRPD -> NETWORK_3G + "EHRPD"
                    NETWORK_TYPE_HSPAP -> NETWORK_3G + "HSPAP"
                    NETWORK_TYPE_1xRTT -> NETWORK_2G + "1xRTT"
                    NETWORK_TYPE_NR -> NETWORK_5G + "NR"
                    else -> NETWORK_UNKNOWN
                }
            } else {
                return NETWORK_NONE
            }
        }

        // 判断网络连接是否已开
        fun isNetConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivityManager.activeNetworkInfo
            // Both isConnected and an explicit CONNECTED state must hold; a null active network
            // gives false.
            return info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED
        }


        /**
         * 是否已连接WIFI或以太网
         */
        @Synchronized
        fun isWifiConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivityManager.activeNetworkInfo
            info?.apply {
                // The return inside apply leaves the function. Only a connected active Wi-Fi or
                // Ethernet network gives true, and null info falls through to false.
                return when (type) {
                    ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI -> isConnected
                    else -> false
                }
            }
            return false
        }
    }
}
