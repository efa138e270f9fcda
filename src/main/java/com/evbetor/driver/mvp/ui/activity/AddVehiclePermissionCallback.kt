/*
 * Handles the camera permission request for AddVehicleActivity. It starts the activity's camera
 * only when all permissions were granted, and shows a toast when any is denied.
 */
package com.evbetor.driver.mvp.ui.activity

import com.hjq.permissions.OnPermissionCallback
import com.evbetor.baselib.util.ToastUtil

class AddVehiclePermissionCallback(private var activity: AddVehicleActivity) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        if (all) {
            activity.startCamera()
        }
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        ToastUtil.showShort("权限未获取")
    }
}
