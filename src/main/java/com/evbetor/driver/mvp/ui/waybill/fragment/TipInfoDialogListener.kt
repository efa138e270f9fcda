/*
 * Implements OnMessageDialogListener with both callbacks left empty, so neither button triggers
 * any action.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.callback.OnMessageDialogListener

class TipInfoDialogListener : OnMessageDialogListener {
    override fun onYesListenr() {

    }

    override fun onNoListener() {

    }
}
