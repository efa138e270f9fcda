/*
 * Shows the plate number as text and as a QR image in a full-screen dialog that reuses the waybill
 * QR layout.
 */
package com.evbetor.driver.mvp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evbetor.driver.R
import com.evbetor.driver.common.util.QRcodeUtil

/**
 * The vehicle's QR code: the plate number, for the site to scan. Same look as QRCodeWaybillDialog.
 */
class QRCodeVehicleDialog constructor(context: Context, private val plateNum: String) : Dialog(context, R.style.custom_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_qrcode_waybill)
        // Set after setContentView so the window fills the screen instead of wrapping the layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun show() {
        // The views are looked up after super.show(), which runs onCreate on the first show, so
        // the layout exists. The QR bitmap is rebuilt on every show.
        super.show()
        findViewById<TextView>(R.id.tv_car_no).text = plateNum
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(QRcodeUtil.createQrcode(plateNum))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

}
