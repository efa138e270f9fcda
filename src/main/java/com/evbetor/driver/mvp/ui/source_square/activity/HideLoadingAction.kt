/*
 * Wraps the activity's hideLoadingDialog call as a function value it can pass as a () -> Unit
 * callback.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

class HideLoadingAction(val activity: BiddingGrabActivity) : () -> Unit {
    override fun invoke() {
        activity.hideLoadingDialog()
    }
}
