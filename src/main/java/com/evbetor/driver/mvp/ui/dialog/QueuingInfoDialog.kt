package com.evbetor.driver.mvp.ui.dialog

import android.app.Activity

/**
 * Shows a pushed queuing notice ("RUNNING" pushes) over the current screen. The text arrives
 * complete in the notification content; the push's template values are already filled into it.
 */
class QueuingInfoDialog(private val activity: Activity, private val content: String?, templateParam: Any?) {

    fun show() {
        THDialog(activity).setTitle("排队信息").setMessage(content).setSubmit("我知道了").showDialog()
    }
}
