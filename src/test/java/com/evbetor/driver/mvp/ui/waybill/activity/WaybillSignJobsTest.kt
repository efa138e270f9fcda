/*
 * Robolectric tests that drive a waybill's sign-in jobs the way a driver would, using the
 * WaybillScreens helpers, and then check the backend server's recorded state. Each test opens the
 * detail screen for a waybill row taken from the server state, taps a job, and works through the
 * screen that job starts: the photo, GPS, repeat-check or sign-point screen. It then reads the
 * server state back, including `signs`, `ossObjects` and `waybillPayOrders`. Tests that need a
 * position call `deviceAt` before `openWaybill`, so permissions are granted and every `waitUntil`
 * loop keeps reporting the fix while the screens load.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import backend.list
import backend.obj
import backend.str
import android.view.View
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.CheckPhotoActivity
import com.evbetor.driver.mvp.ui.activity.CheckPointActivity
import com.evbetor.driver.mvp.ui.activity.RepeatCheckActivity
import com.evbetor.driver.mvp.ui.activity.SignGpsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-in jobs: without photo, with photos, vehicle GPS, sign photos, sign points. */
@RunWith(RobolectricTestRunner::class)
class WaybillSignJobsTest : WaybillScreens() {

    /**
     * Passes when the server records an FH sign at point SP-01 for business type SELL, and the
     * detail screen then offers "结束运单".
     */
    @Test
    fun signInAtTheGatesPointWithThePhonesPosition() {
        deviceAt(39.630, 118.180)
        val screen = openWaybill("YD2405010002")
        tap(screen, "发货签到")
        waitUntil { "签到成功" in dialogTexts() || "不在签到范围内" in dialogTexts() }
        if ("不在签到范围内" in dialogTexts()) {   // the location SDK answered with a fix an earlier test left in this JVM: the driver tries again
            tapDialog("确定")
            tap(screen, "发货签到")
            waitUntil { "签到成功" in dialogTexts() }
        }
        val sign = bill("YD2405010002").obj("signs").obj("FH")
        assertEquals("SP-01" to "SELL", sign.str("signPointId") to sign.str("businessTypeEnum"))
        // With the 0.01 tolerance, a stored latitude of 39.631 passes and 39.65 fails.
        assertEquals(39.63, sign.get("latitude").asDouble, 0.01)
        waitUntil { "结束运单" in texts(screen.window.decorView) }
    }

    /**
     * The photo is made by `shoot` and then accepted on the preview screen. The sign is accepted
     * only if its `imgs` key is also present among the server's stored objects, so the photo was
     * uploaded under the same key that was recorded.
     */
    @Test
    fun signInWithPhotosUploadsThemToOss() {
        deviceAt(39.630, 118.180)
        val screen = openWaybill("YD2405010002")
        tap(screen, "发货签到拍照")
        waitUntil { "我知道了" in dialogTexts() }   // the notice holds for its noticeTime
        tapDialog("我知道了")
        val photos = started(screen, CheckPhotoActivity::class.java)
        waitUntil { photos.findViewById<View>(R.id.tv_second).isShown }   // inside the gate's fence: the countdown runs
        tapId(photos, R.id.iv_camera)
        shoot(photos)
        preview(photos)
        tap(photos, "签到")
        waitUntil { "签到成功" in dialogTexts() }
        val sign = bill("YD2405010002").obj("signs").obj("FH")
        // The message is the key itself, so a wrong prefix shows the stored value. A sign without
        // `imgs` fails on `!!` instead.
        assertTrue(sign.str("imgs"), sign.str("imgs")!!.startsWith("pri_company/sign/ONSIGN/"))
        assertTrue(server.state.obj("ossObjects").has(sign.str("imgs")))
        tapDialog("我知道了")
        assertTrue(photos.isFinishing)
        waitUntil { "结束运单" in texts(screen.window.decorView) }
    }

    /**
     * `signConfig` is removed from the consigner company before the screen opens. The notice must
     * still appear, and dismissing it must start CheckPhotoActivity; `nextStartedActivity` only
     * inspects the intent and does not run the screen.
     */
    @Test
    fun withoutTheCompanysSignConfigThePhotoNoticeStillLeadsToThePhotos() {
        server.state.list("goodsCompanies").first { it.str("socialCreditCode") == "91130200MA0CONSIGN" }.remove("signConfig")
        val screen = openWaybill("YD2405010002")
        tap(screen, "发货签到拍照")
        waitUntil { "我知道了" in dialogTexts() }
        tapDialog("我知道了")
        assertEquals(CheckPhotoActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun vehicleGpsSignAsksForTheServiceFeeOffersBothMethodsAndPaysWithTheChosenOne() {
        weChatInstalled()
        deviceAt(39.630, 118.180)
        val screen = openWaybill("YD2405010002")
        tap(screen, "发货签到(GPS)")
        val gps = started(screen, SignGpsActivity::class.java)
        waitUntil { "北斗GPS签到服务费" in texts(gps.window.decorView) && shows(gps, R.id.iv_camera) }   // the company charges for GPS signs
        tapId(gps, R.id.iv_camera)
        shoot(gps)
        preview(gps)
        tap(gps, "签到")
        waitUntil { "微信支付" in dialogTexts() }
        // Both the Alipay and WeChat Pay icons must be visible in the pay dialog before one is
        // chosen.
        assertTrue(listOf(R.id.iv_alipay, R.id.iv_wechatpay).all { ShadowDialog.getLatestDialog().findViewById<View>(it).visibility == View.VISIBLE })
        tapDialogId(R.id.iv_wechatpay)
        // Waits until exactly one pay order has been created by the WeChat choice.
        waitUntil { server.state.getAsJsonArray("waybillPayOrders")?.size() == 1 }
        val order = server.state.getAsJsonArray("waybillPayOrders")[0].asJsonObject
        assertEquals("WX_APP", order.obj("request").obj("sceneInfo").str("payChannel"))
        // The prepay id handed to WeChat is "wx" followed by the order's combineOrderNo; for
        // example, combineOrderNo "123" gives "wx123".
        assertEquals("wx" + order.str("combineOrderNo"), weChatPayRequest(gps).prepayId)
        weChatAnswers(0)   // the app checks again: the vehicle is at the gate, but the order stays unpaid
        waitUntil { "请先支付GPS签到服务费" in dialogTexts() }
        // No sign of any kind is recorded while the fee is unpaid.
        assertTrue(bill("YD2405010002").obj("signs").entrySet().isEmpty())
    }

    /**
     * Waybill YD2405010003 already has an FH sign. A make-up photo is appended to its `imgs`, but
     * re-signing is refused.
     */
    @Test
    fun signPhotosMakeUpAPhotoAndReSignOnlyWhenAllowed() {
        deviceAt(39.630, 118.180)
        val screen = openWaybill("YD2405010003")
        touch(screen, "签到照片")
        val photos = started(screen, RepeatCheckActivity::class.java)
        waitUntil { photos.findViewById<View>(R.id.ll_button).isShown }
        tap(photos, "补拍照片")
        tapDialog("拍摄")
        shoot(photos)
        preview(photos)
        // Waits for `imgs` to hold two comma-separated keys; the new photo is the second one.
        waitUntil { bill("YD2405010003").obj("signs").obj("FH").str("imgs")!!.split(",").size == 2 }
        val added = bill("YD2405010003").obj("signs").obj("FH").str("imgs")!!.split(",")[1]
        assertTrue(added, added.startsWith("pri_company/sign/ONSIGN/") && server.state.obj("ossObjects").has(added))
        tap(photos, "重新拍照")
        tapDialog("重新签到")
        waitUntil { "当前不可重新签到" in dialogTexts() }   // the goods are already confirmed
        // The refusal keeps the photo screen open.
        assertFalse(photos.isFinishing)
    }

    @Test
    fun signPointsOfTheConsigner() {
        deviceAt(39.630, 118.180)
        val screen = openWaybill("YD2405010002")
        touch(screen, "签到点")
        val points = started(screen, CheckPointActivity::class.java)
        waitUntil { "华北钢铁1号门" in texts(points.window.decorView) }
        assertFalse("华北钢铁料场" in texts(points.window.decorView))   // a sign-in point, not a sign-out one
        tap(points, "注意事项")
        // The notice link carries the consigner's credit code as the `corpSocialCreditCode`
        // parameter.
        assertTrue(shadowOf(points).nextStartedActivity.getStringExtra("url")!!.contains("corpSocialCreditCode=91130200MA0CONSIGN"))
    }
}
