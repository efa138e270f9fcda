/*
 * Confirm-button callback that finishes the bidding activity; handleLocationChanged attaches it to
 * all four of its success dialogs.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.callback.OnMessageDialogListener

class GrabSuccessListener(private val activity: BiddingGrabActivity) : OnMessageDialogListener {
    override fun onYesListenr() {
        activity.finish()
    }

    override fun onNoListener() {
    }
}
