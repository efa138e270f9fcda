package com.brabevel.yesdk.base.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.brabevel.yesdk.utils.isAppInstalled

object YYAppUtils {

    fun getPackageName(context: Context): String = context.packageName

    /**
     * True when the permission is missing, so the caller must go without it.
     */
    fun checkPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED

    /**
     * Whether the package is installed on this device.
     */
    fun checkPackage(context: Context, packageName: String?): Boolean =
        !packageName.isNullOrBlank() && isAppInstalled(context, packageName)
}
