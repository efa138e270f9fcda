/*
 * No-argument action that shows the activity's loading dialog with the R.string.loading text,
 * passing false as the second argument.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.R

class LoadingDialogAction(private val activity: BiddingGrabActivity) : () -> Unit {
    override fun invoke() {
        activity.showLoadingDialog(activity.getStringXml(R.string.loading), false)
    }

}
