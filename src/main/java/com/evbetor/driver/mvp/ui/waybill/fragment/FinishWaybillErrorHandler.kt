/*
 * Function object that shows the message text of any thrown error in the fragment's tip dialog.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.msgDesc

class FinishWaybillErrorHandler(
    private val fragment: WaybillDetailsFragment
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        fragment.showTipInfoDialog(it.msgDesc)
    }
}
