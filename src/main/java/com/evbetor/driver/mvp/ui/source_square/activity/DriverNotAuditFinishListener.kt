/*
 * Confirm-button callback that finishes the bidding activity; LocationErrorHandler uses it for the
 * driver-not-audited dialog.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.callback.OnMessageDialogListener

class DriverNotAuditFinishListener(private val activity: BiddingGrabActivity) : OnMessageDialogListener {
    override fun onYesListenr() {
        activity.finish()
    }

    override fun onNoListener() {
    }
}
