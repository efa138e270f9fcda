/*
 * Shows an image loaded from noticeImg and keeps the confirm button locked for noticeTime seconds,
 * with a countdown on its label, after which a tap dismisses the dialog. All setup happens in
 * show() rather than onCreate, after the window exists and the layout has been inflated.
 */
package com.evbetor.driver.mvp.ui.waybill.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.driver.R

class CheckPhotoDialog(private val activity: Activity, private val noticeImg: String?, private val noticeTime: Long) :
    Dialog(activity, R.style.custom_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_check_photo)
    }

    override fun show() {
        // On the first show, super.show() runs onCreate, so the layout is in place before the
        // findViewById calls below; setCancelable(false) then means back cannot close it.
        super.show()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)

        val lp = window?.attributes
        val h: Int = window?.windowManager?.defaultDisplay?.height!!
        val w: Int = window?.windowManager?.defaultDisplay?.width!!
        lp?.height = h
        // Height is the full display height and width is 80% of it, so a 1080-pixel-wide display
        // gives 864.
        lp?.width = (w * 0.8).toInt()
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp
        Glide.with(context).load(noticeImg).into(findViewById<ImageView>(R.id.iv_img))
        // noticeTime is in seconds and the timer needs milliseconds, so 5 becomes 5000 with a tick
        // each second.
        val duration = noticeTime * 1000
        object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<QMUIRoundButton>(R.id.btn_isee).isEnabled = false
                // Integer division drops the fraction and the +1 rounds up, so 4999 ms left shows
                // 5 seconds and 999 ms shows 1.
                findViewById<QMUIRoundButton>(R.id.btn_isee).text = "我知道了（${millisUntilFinished / 1000 + 1}秒）"
            }

            override fun onFinish() {
                findViewById<QMUIRoundButton>(R.id.btn_isee).isEnabled = true
                findViewById<QMUIRoundButton>(R.id.btn_isee).text = "我知道了"

            }

        }.start()
        findViewById<QMUIRoundButton>(R.id.btn_isee).setOnClickListener {
            this.dismiss()
        }

    }

}
