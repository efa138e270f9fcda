/*
 * Starts the activity's camera once every requested permission is granted, and shows a toast on
 * denial.
 */
package com.evbetor.driver.mvp.ui.activity

import com.hjq.permissions.OnPermissionCallback
import com.evbetor.baselib.util.ToastUtil

class CameraPermissionCallback(val activity: CarrierTemplateDetailActivity) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        if (all) {
            // 获取相机权限成功
            activity.startCamera()
        }
    }

    /**
     * The toast appears whether or not the denial is permanent.
     */
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        ToastUtil.showShort("权限未获取")
    }
}
