/*
 * Handles a permission request result. When every permission is granted, it checks the GPS
 * provider and either fetches the location or asks the user to turn GPS on. Any denial shows a
 * short toast.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import android.content.Context
import android.location.LocationManager

import com.hjq.permissions.OnPermissionCallback
import com.evbetor.baselib.util.ToastUtil

class LocationPermissionCallback(private val activity: BiddingGrabActivity) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // If only some permissions are granted, nothing happens.
        if (all) {
            val locationManager: LocationManager =
                activity.mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (gps) {
                activity.getLocation()
            } else {
                activity.toOpenGPS()
            }
        }
    }

    /**
     * The same toast shows whatever the value of never.
     */
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        ToastUtil.showShort("权限未获取")
    }
}
