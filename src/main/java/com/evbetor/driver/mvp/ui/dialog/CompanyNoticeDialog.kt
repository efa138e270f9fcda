/*
 * Shows a message in a centered dialog that the back key and outside touches cannot close, with
 * the question as its title and the HTML answer rendered in a web view. Each show() creates a
 * fresh X5WebView and loads the answer after getNewContent has made every image fit the width. The
 * button that closes the dialog stays disabled during a five-second countdown. dismiss() detaches
 * and destroys that web view, so every show() is matched by one teardown.
 */
package com.evbetor.driver.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.smtt.sdk.QbSdk
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Message
import org.jsoup.Jsoup

class CompanyNoticeDialog(
    activity: Activity,
    private val message: Message
) : Dialog(activity, R.style.custom_dialog) {

    private var mWebView: X5WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_company_notice)
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height, so the dialog
        // spans the screen width and grows with its content.
        window?.setLayout(-1, -2)
    }

    override fun show() {
        // super.show() runs onCreate on the first show, so the content view exists before the
        // findViewById calls below.
        super.show()

        // With cancel disabled, the countdown-gated button is the only way out.
        setCancelable(false)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        findViewById<QMUILinearLayout>(R.id.ll_root).radius =
            context.resources.getDimensionPixelSize(R.dimen.dp_10)

        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // Built with the application context, and added to the parent while the dialog shows;
        // dismiss() removes and destroys it.
        mWebView = X5WebView(context.applicationContext, null)
        findViewById<FrameLayout>(R.id.fl_web_view_parent).addView(
            mWebView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        mWebView?.loadDataWithBaseURL(
            null,
            getNewContent(message.answer),
            "text/html",
            "utf-8",
            null
        )

        findViewById<TextView>(R.id.tv_title).text = message.question

        // Ticks each second for 5000 ms; the label shows whole seconds rounded up, e.g. 4999 ms
        // gives 4999 / 1000 + 1 = 5, 1200 ms gives 2.
        object : CountDownTimer(5 * 1000, 1000) {
            override fun onFinish() {
                findViewById<QMUIRoundButton>(R.id.btn_isee).isEnabled = true
                findViewById<QMUIRoundButton>(R.id.btn_isee).text = "我知道了"
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<QMUIRoundButton>(R.id.btn_isee).isEnabled = false
                findViewById<QMUIRoundButton>(R.id.btn_isee).text =
                    "我知道了（${millisUntilFinished / 1000 + 1}秒）"
            }

        }.start()

        findViewById<QMUIRoundButton>(R.id.btn_isee).setOnClickListener {
            dismiss()
        }


    }

    /**
     * Sets width=100% and height=auto on every img so pictures scale to the view width; on any
     * exception the input text, possibly null, is returned unchanged.
     */
    private fun getNewContent(htmltext: String?): String? {
        return try {
            val doc = Jsoup.parse(htmltext)
            val elements = doc.getElementsByTag("img")
            for (element in elements) {
                element.attr("width", "100%").attr("height", "auto")
            }
            doc.toString()
        } catch (e: Exception) {
            htmltext
        }
    }

    override fun dismiss() {
        // The view is detached from its parent before destroy() so no destroyed view stays in the
        // layout.
        findViewById<FrameLayout>(R.id.fl_web_view_parent).removeAllViews()
        mWebView?.destroy()
        mWebView = null // 允许被系统回收
        super.dismiss()
    }
}
