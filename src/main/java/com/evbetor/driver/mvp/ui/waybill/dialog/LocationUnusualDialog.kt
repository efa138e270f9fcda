package com.evbetor.driver.mvp.ui.waybill.dialog

import android.app.Activity
import com.evbetor.driver.mvp.ui.dialog.THDialog

/**
 * Tells the driver why the vehicle position can't confirm the delivery (out of range, no
 * position) and what to do; the screen behind keeps the submit and retry buttons.
 */
class LocationUnusualDialog(private val activity: Activity, private val title: String, private val content: String) {

    fun show() {
        THDialog(activity).setTitle(title).setMessage(content).setSubmit("我知道了").showDialog()
    }
}
