/*
 * Confirm-button callback that finishes the bidding activity, while the decline callback is left
 * empty.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.callback.OnMessageDialogListener

class CommitArchiverDialogListener(private val activity: BiddingGrabActivity) : OnMessageDialogListener {
    override fun onYesListenr() {
        activity.finish()
    }

    override fun onNoListener() {
    }
}
