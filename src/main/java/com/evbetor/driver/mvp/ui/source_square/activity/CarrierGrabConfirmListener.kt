/*
 * Confirm-button callback that calls commitArchiver on the bidding activity; LocationErrorHandler
 * attaches it to its consent dialog, and declining does nothing.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.callback.OnMessageDialogListener

class CarrierGrabConfirmListener(private val activity: BiddingGrabActivity) : OnMessageDialogListener {
    override fun onYesListenr() {
        activity.commitArchiver()
    }

    override fun onNoListener() {
    }
}
