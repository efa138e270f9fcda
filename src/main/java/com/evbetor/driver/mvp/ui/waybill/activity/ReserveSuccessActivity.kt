/*
 * Shows a waybill's booked unloading appointment and lets the driver cancel it or pick another
 * date. Bundle extras supply the waybill number, innerTag and socialCreditCode, which
 * initViewAndData posts to signAppointmentInfo. The returned map fills the address, date, time
 * window and instructions, and server flags decide whether the cancel and other-date buttons
 * appear. Cancelling posts CANCEL_APPOINTMENT, clears isReserve and finishes, and onDestroy then
 * broadcasts "cancelReserve" or "reserveSuccess" over EventBus according to that flag.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.rxLifeScope

import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc

import kotlinx.android.synthetic.main.activity_reserve_success.*

import org.greenrobot.eventbus.EventBus

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class ReserveSuccessActivity : BaseActivity1(){

    private var transBillNo: String? = null//运单号
    private var innerTag: String? = null
    private var socialCreditCode: String? = null
    /**
     * isReserve becomes false only after a successful cancel request, so leaving by the back arrow
     * still posts "reserveSuccess" from onDestroy.
     */
    private var isReserve = true//是否已预约

    /**
     * A null bundle or missing keys leave these fields null.
     */
    override fun getBundleExtras(extras: Bundle?) {
        transBillNo = extras?.getString("transBillNo")
        innerTag = extras?.getString("innerTag")
        socialCreditCode = extras?.getString("socialCreditCode")
    }

    override fun getLayoutId(): Int = R.layout.activity_reserve_success

    override fun initViewAndData() {
        top_bar.setTitle("选择预约时段")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        btn_cancel_reserve.setChangeAlphaWhenPress(true)
        btn_other_date.setChangeAlphaWhenPress(true)
        getData()
    }

    @SuppressLint("SetTextI18n")
    private fun getData() {
        rxLifeScope.launch({
            val map = HashMap<String, String?>()
            map["transBillNo"] = transBillNo
            val list =
                RxBaseHttp.postJson("/api/wap/driver/transbill/signAppointmentInfo")
                    .add("clientId", socialCreditCode)
                    .add("innerTag",innerTag)
                    .add("param", map)
                    .toParser<HashMap<String, Any?>>(object : BaseResponseParser<HashMap<String, Any?>>() {}).await()
            tv_address.text = list["appointmentAddressInfo"]?.toString() ?: ""
            tv_date.text = list["appointmentDate"]?.toString() ?: ""
            // Each time keeps its first five characters, so "08:30:00" becomes "08:30", and a
            // missing time leaves that side empty, as in " - 17:00".
            tv_time.text = "${list["appointmentStartTime"]?.toString()?.take(5) ?: ""} - ${list["appointmentEndTime"]?.toString()?.take(5) ?: ""}"
            val appointmentInstructions = list["appointmentInstructions"]?.toString() ?: ""
            // The attention block is only ever made visible here, so with empty instructions it
            // keeps its layout visibility.
            if (appointmentInstructions.isNotEmpty()) {
                ll_attention.visibility = View.VISIBLE
                tv_hint_info.text = appointmentInstructions
            }
            val allowAppointment = list["allowAppointment"]
            // Comparing Any? with true matches only a Boolean true, so a string "true" or null
            // keeps the button hidden.
            if (allowAppointment == true) {
                btn_cancel_reserve.visibility = View.VISIBLE
            }

            val allowReViewAppointment = list["allowReViewAppointment"]
            if (allowReViewAppointment == true) {
                btn_other_date.visibility = View.VISIBLE
            }
        }, {
            // A failed request or parse only shows a toast, and the fields keep their layout text.
            ToastUtil.showShort(it.msgDesc)
        })
    }

    override fun initClick() {
        btn_cancel_reserve.setOnClickListener {
            // The third and fourth lambdas show the loading dialog at the start and hide it when
            // the request ends, whether it succeeds or fails.
            rxLifeScope.launch({
                val map = HashMap<String, String?>()
                map["transBillNo"] = transBillNo
                map["appointmentType"] = "CANCEL_APPOINTMENT"
                RxBaseHttp.postJson("/api/wap/driver/transbill/appointmentOrCancel")
                        .add("clientId", socialCreditCode)
                    .add("innerTag",innerTag)
                        .add("param", map)
                        .toParser<String>(object : BaseResponseParser<String>() {}).await()
                // This is set before finish so that onDestroy posts "cancelReserve".
                isReserve = false
                ToastUtil.showShort("取消预约成功!")
                finish()
            }, {
                ToastUtil.showShort(it.msgDesc)
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                hideLoadingDialog()
            })
        }
        btn_other_date.setOnClickListener {
            // This forwards the same three extras to UnloadPointActivity without finishing this
            // screen.
            val intent = Intent(mActivity, UnloadPointActivity::class.java)
            intent.putExtra("transBillNo", transBillNo)
            intent.putExtra("innerTag",innerTag)
            intent.putExtra("socialCreditCode",socialCreditCode)
            startActivity(intent)
        }
    }

    /**
     * The event is a plain String, so subscribers must accept String events and compare the text.
     */
    override fun onDestroy() {
        if (!isReserve) {
            EventBus.getDefault().post("cancelReserve")
        } else {
            EventBus.getDefault().post("reserveSuccess")
        }
        super.onDestroy()
    }
}
