package com.evbetor.driver.mvp.ui.waybill.dialog

import android.app.Activity
import com.evbetor.driver.mvp.ui.dialog.THDialog

/**
 * Shown instead of a queue query when the driver keeps asking: the site calls vehicles by number
 * and the call reaches the driver as an app notification.
 */
class CallNumberDialog(private val activity: Activity) {

    fun show() {
        THDialog(activity).setTitle("叫号提醒")
            .setMessage("车辆叫号信息将通过APP通知您，请保持APP始终启动，无需频繁查询排队情况")
            .setSubmit("我知道了").showDialog()
    }
}
