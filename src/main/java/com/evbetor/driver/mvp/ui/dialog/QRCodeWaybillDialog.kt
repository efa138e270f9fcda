/*
 * Displays a full-screen dialog with a car number and a QR code for a waybill, plus a close
 * button. Each show() encodes the bill number, a comma and the current local time as yyyy-MM-dd
 * HH:mm:ss, so the code changes from one show to the next.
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
import java.text.SimpleDateFormat
import java.util.Date

class QRCodeWaybillDialog constructor(context: Context, private val transBillNo: String?, private val carNo: String?) : Dialog(context, R.style.custom_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_qrcode_waybill)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun show() {
        super.show()
        findViewById<TextView>(R.id.tv_car_no).text = carNo
        val currentTimeStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
        // A null transBillNo appears as the text "null", because Kotlin string templates write
        // null that way.
        val qrCodeStr = "$transBillNo,$currentTimeStr"
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(QRcodeUtil.createQrcode(qrCodeStr))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

}
