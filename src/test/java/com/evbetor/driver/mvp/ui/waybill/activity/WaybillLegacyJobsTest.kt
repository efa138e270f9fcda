/*
 * Drives the older H5 waybill detail. After the splash start and a set device position,
 * WaybillDetailActivity is opened with a waybill row, and the methods its page's script would call
 * on the web view's JavaScript bridge are invoked by reflection with one JSON payload. After each
 * call the test checks the screen started, its extras, or the backend change that call should
 * cause.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import backend.obj
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.AddPoundActivity
import com.evbetor.driver.mvp.ui.activity.CheckPhotoActivity
import com.evbetor.driver.mvp.ui.activity.CheckPointActivity
import com.evbetor.driver.mvp.ui.activity.SplashActivity
import com.evbetor.driver.mvp.ui.activity.WaybillDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older H5 detail of a waybill, and the screens its page's script opens. */
@RunWith(RobolectricTestRunner::class)
class WaybillLegacyJobsTest : WaybillScreens() {

    @Test
    fun theOlderPageShowsTheWaybillAndItsScriptOpensEachScreenWithWhatItNeeds() {
        shadowOf(open(SplashActivity::class.java, Intent())).nextStartedActivity   // the start names the H5 host, then goes on to its ad
        deviceAt(39.630, 118.180)
        // The screen is given the waybill row, not only its number.
        val screen = open(WaybillDetailActivity::class.java, Intent().putExtra("waybill", row("YD2405010002")))
        assertTrue(page(loaded(screen)).contains("YD2405010002 冀B12345 螺纹钢 32吨 BEGIN"))
        // The X5 WebView wraps a platform WebView reached through view; its shadow exposes the
        // registered JavaScript interfaces.
        val web = shadowOf((screen.findViewById<ViewGroup>(R.id.web_view_parent).getChildAt(0) as com.tencent.smtt.sdk.WebView).view as WebView)
        val qy = web.getJavascriptInterface("qy")
        // The bridge method is private to reflection, so it is made accessible; every call passes
        // the same payload, naming the bill, the consigner, the material and a sell business.
        fun script(name: String) = qy.javaClass.getDeclaredMethod(name, String::class.java).apply { isAccessible = true }
            .invoke(qy, """{"transBillNo":"YD2405010002","socialCreditCode":"91130200MA0CONSIGN","materialCode":"M001","noticeType":"con","businessType":"SELL"}""")

        script("signData")
        // The sign-in data call opens the check point list.
        val points = started(screen, CheckPointActivity::class.java)
        waitUntil { "华北钢铁1号门" in texts(points.window.decorView) }   // the sending side's sign-in points

        script("signPicData")
        val photos = shadowOf(screen).nextStartedActivity
        // The photo sign call copies the payload's fields into the started intent's extras.
        assertEquals(listOf("YD2405010002", "91130200MA0CONSIGN", "M001", "SELL"),
            listOf("transBillNo", "socialCreditCode", "materialCode", "businessType").map { photos.getStringExtra(it) })
        open(CheckPhotoActivity::class.java, photos)

        script("poundData")
        // awaitStarted is used where the start may follow a backend call.
        val pound = awaitStarted(screen, AddPoundActivity::class.java)
        waitUntil { "磅单号" in texts(layOut(pound)) }

        script("signNoPicData")
        // Signing without a photo records an FH sign on the waybill.
        waitUntil { bill("YD2405010002").obj("signs").has("FH") }
        waitUntil { web.lastLoadedUrl == "javascript:appRefresh()" }   // the page reloads what it shows
    }
}
