/*
 * Callback that opens the fragment's loading dialog with the loading string resource and a false
 * flag.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.R

class FinishWaybillLoadingAction(
    private val fragment: WaybillDetailsFragment
) : () -> Unit {

    override fun invoke() {
        fragment.showLoadingDialog(fragment.getStringXml(R.string.loading), false)
    }
}
