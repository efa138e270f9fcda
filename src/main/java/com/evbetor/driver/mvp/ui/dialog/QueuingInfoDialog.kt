package com.evbetor.driver.mvp.ui.dialog

import android.app.Activity

/**
 * Shows a pushed queuing notice ("RUNNING" pushes) over the current screen: the notification text,
 * then the queuing information the push carries in its template parameter.
 */
class QueuingInfoDialog(private val activity: Activity, private val content: String?, private val templateParam: String?) {

    fun show() {
        val message = listOf(content, templateParam).filterNot { it.isNullOrEmpty() }.joinToString("\n")
        THDialog(activity).setTitle("排队信息").setMessage(message).setSubmit("我知道了").showDialog()
    }
}
