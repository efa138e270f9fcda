/*
 * No-argument callback that closes the fragment's loading dialog when invoked.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

class FinishWaybillHideLoadingAction(
    private val fragment: WaybillDetailsFragment
) : () -> Unit {

    override fun invoke() {
        fragment.hideLoadingDialog()
    }
}
