/*
 * Checks the payments a driver makes from a waybill: the site fee through WeChat, a manual fee
 * through Alipay, and the paid confirm-delivery service followed by the car's position. Each flow
 * opens a waybill, taps into a payment screen, chooses a channel in the pay dialog, and then reads
 * the order the backend recorded in waybillPayOrders. Payment answers are played back through
 * weChatAnswers or the Alipay timeout before the next screen is checked.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.widget.EditText
import backend.obj
import backend.str
import com.evbetor.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Payments from a waybill: site fee, manual fee, confirming delivery by the car's position. */
@RunWith(RobolectricTestRunner::class)
class WaybillPayJobsTest : WaybillScreens() {

    /**
     * Empty until the first order is recorded, so size checks start from zero.
     */
    private fun orders() = server.state.getAsJsonArray("waybillPayOrders")?.map { it.asJsonObject }.orEmpty()

    @Test
    fun theSiteFeeOfThePressedSideIsPaidThroughWeChatAndAFreeOneFinishes() {
        // Called before the waybill opens, so the pay dialog can offer WeChat.
        weChatInstalled()
        val screen = openWaybill("YD2405010003")   // a purchase: the consigner charges at its gate
        touch(screen, "交费")
        val pay = awaitStarted(screen, DzPaymentActivity::class.java)
        // The pay screen shows the charging company, the amount 20.0 and the fee's name.
        assertTrue(texts(pay.window.decorView).containsAll(listOf("华北钢铁有限公司", "20.0", "入厂管理费")))
        tap(pay, "支付")
        waitUntil { "微信支付" in dialogTexts() }
        tapDialogId(R.id.iv_wechatpay)
        waitUntil { orders().size == 1 }
        val order = orders()[0]
        assertEquals("dzPaymentNotice" to "91130200MA0CONSIGN", order.str("payIndustry") to order.str("clientId"))
        val param = order.obj("request").obj("param")
        assertEquals("WX_APP", param.obj("sceneInfo").str("payChannel"))
        // goodsNo joins bill number, fee id, fee type, company credit code and tag with |.
        assertEquals("YD2405010003|FEE-1|FH_PAY_ANYTIME|91130200MA0CONSIGN|DZ_CORPORATION",
            param.getAsJsonArray("subOrders")[0].asJsonObject.str("goodsNo"))
        // The prepay id handed to WeChat is wx followed by the order's combined number.
        assertEquals("wx" + order.str("combineOrderNo"), weChatPayRequest(pay).prepayId)
        // 0 is WeChat's success code, after which the pay screen closes.
        weChatAnswers(0)
        waitUntil { pay.isFinishing }

        tapBottom(screen, "交费")   // the recipient's unloading is free
        // A side with no fee answers with a dialog that nothing needs paying.
        waitUntil { "您本次无需交费，请进行下一步操作" in dialogTexts() }
        // The free side is recorded as paid all the same.
        assertEquals("SUCCESS", bill("YD2405010003").obj("paidFees").obj("91120000MA0RECIPNT").str("payStatus"))
    }

    @Test
    fun aManualFeeIsOrderedWithTheTypedAmountAndHandedToAlipay() {
        val screen = openWaybill("YD2405010002")
        touch(screen, "手工交费")
        val pay = started(screen, ManualPaymentActivity::class.java)
        tap(pay, "支付")
        // Paying without an amount is refused by a toast.
        assertEquals("请输入交费金额", ShadowToast.getTextOfLatestToast())
        pay.findViewById<EditText>(R.id.et_amount_money).setText("35")
        pay.findViewById<EditText>(R.id.et_remarks).setText("过磅费")
        tap(pay, "支付")
        waitUntil { "支付宝支付" in dialogTexts() }
        tapDialogId(R.id.iv_alipay)
        waitUntil { orders().size == 1 }
        val order = orders()[0]
        val param = order.obj("request").obj("param")
        // The typed amount 35 becomes totalAmount, and the comment joins the plate and the typed
        // remark with |.
        assertEquals(listOf("manualPaymentNotice", "ALIPAY_APP", "35", "冀B12345|过磅费"), listOf(order.str("payIndustry"),
            param.obj("sceneInfo").str("payChannel"), param.str("totalAmount"), param.getAsJsonArray("subOrders")[0].asJsonObject.str("goodsComment")))
        waitUntil(30) { pay.isFinishing }   // Alipay answers (not installed here); the screen closes for the waybill to reload
    }

    @Test
    fun confirmingDeliveryIsPaidFirstThenTheCarsPositionIsSubmitted() {
        weChatInstalled()
        val unpaid = openWaybill("YD2405010003")
        tap(unpaid, "确认送达(GPS)")
        val pay = awaitStarted(unpaid, ConfirmDeliveryPayActivity::class.java)
        // The confirm-delivery service fee is paid before any position is sent.
        tap(pay, "去支付")
        waitUntil { "微信支付" in dialogTexts() }
        tapDialogId(R.id.iv_wechatpay)
        waitUntil { orders().size == 1 }
        val request = orders()[0].obj("request")
        // The order names the confirm-delivery service, the SEND type and the WeChat channel.
        assertEquals(listOf("confirmDeliveryPaymentNotice", "CONFIRM_DELIVERY", "SEND", "WX_APP"), listOf(orders()[0].str("payIndustry"),
            request.str("serviceCode"), request.str("rsType"), request.obj("sceneInfo").str("payChannel")))
        weChatPayRequest(pay)
        weChatAnswers(0)
        // After WeChat answers, the pay screen starts the position map.
        val away = started(pay, ConfirmDeliveryMapActivity::class.java)
        waitUntil { "仍然提交当前位置信息" in texts(away.window.decorView) }   // the car is still at the consigner's gate
        tap(away, "重新获取车辆位置")
        tap(away, "仍然提交当前位置信息")
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先支付确认送达服务费" }   // the order is still unpaid
        assertFalse(bill("YD2405010003").has("confirmDelivery"))

        // This waybill's fee is already paid, so the map opens straight away.
        val paid = openWaybill("YD2405010004")
        tap(paid, "确认送达(GPS)")
        val near = awaitStarted(paid, ConfirmDeliveryMapActivity::class.java)
        waitUntil { "系统获取到的车辆位置在送货位置附近，请尽快提交位置信息" in texts(near.window.decorView) }
        tap(near, "提交位置信息")
        waitUntil { near.isFinishing }
        val sent = bill("YD2405010004").obj("confirmDelivery")
        // Type 0 goes with a position near the delivery address.
        assertEquals(0, sent.get("abnormalityType").asInt)
        // 39.03 is the recipient's latitude, the same one the address map receives.
        assertEquals(39.03, sent.get("vehicleLatitude").asDouble, 0.001)
        assertEquals("CONFIRM_SHIPMENT_GPS", bill("YD2405010004").str("status"))
    }
}
