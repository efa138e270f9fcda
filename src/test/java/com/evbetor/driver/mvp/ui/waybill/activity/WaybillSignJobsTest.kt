package com.evbetor.driver.mvp.ui.waybill.activity

import backend.obj
import backend.str
import org.junit.Assert.assertEquals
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
}
