/*
 * Answers a two-button message dialog: yes opens the system location source settings screen, and
 * no shows a tip asking the driver to enable location before checking in.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import android.provider.Settings
import com.evbetor.driver.common.callback.OnMessageDialogListener

class OnGpsSettingsListener(
    private val fragment: WaybillDetailsFragment
) : OnMessageDialogListener {

    override fun onYesListenr() {
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        fragment.startActivity(intent)
    }

    override fun onNoListener() {
        fragment.showTipInfoDialog("请打开PGS后，再进行签到!")
    }
}
