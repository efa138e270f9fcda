package com.evbetor.driver.mvp.ui.waybill.activity

import backend.obj
import backend.str
import android.view.View
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.CheckPhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in jobs: J31 without photo, J32 with photos, J33 vehicle GPS, J34 sign photos, J35 sign points. */
@RunWith(RobolectricTestRunner::class)
class WaybillSignJobsTest : WaybillScreens() {

    @Test
    fun j31SignInAtTheGatesPointWithThePhonesPosition() {
        deviceAt(39.630, 118.180)
        val screen = openWaybill("YD2405010002")
        tap(screen, "发货签到")
        waitUntil { "签到成功" in dialogTexts() }
        val sign = bill("YD2405010002").obj("signs").obj("FH")
        assertEquals("SP-01" to "SELL", sign.str("signPointId") to sign.str("businessTypeEnum"))
        assertEquals(39.63, sign.get("latitude").asDouble, 0.01)
        waitUntil { "结束运单" in texts(screen.window.decorView) }
    }

    @Test
    fun j32SignInWithPhotosUploadsThemToOss() {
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
        assertTrue(sign.str("imgs"), sign.str("imgs")!!.startsWith("pri_company/sign/ONSIGN/"))
        assertTrue(server.state.obj("ossObjects").has(sign.str("imgs")))
        tapDialog("我知道了")
        assertTrue(photos.isFinishing)
        waitUntil { "结束运单" in texts(screen.window.decorView) }
    }
}
