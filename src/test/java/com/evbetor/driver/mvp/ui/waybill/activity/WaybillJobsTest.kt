/*
 * Exercises the waybill detail screen opened by openWaybill: what it shows, the start and finish
 * actions, the QR code dialog, the more-info web pages, the map and call rows, and the status and
 * trajectory tabs. Results are read either from the backend state through bill and Waybill.move or
 * from the intents the screen starts, which Robolectric records instead of running.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.AddPoundActivity
import com.evbetor.driver.mvp.ui.activity.MapActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import backend.Waybill
import backend.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waybill detail jobs: detail, start/finish, QR code, more info, address map and call, status, trajectory. */
@RunWith(RobolectricTestRunner::class)
class WaybillJobsTest : WaybillScreens() {

    @Test
    fun detailShowsTemplatesCustomFieldsButtonsAndFollowsTheStatus() {
        val screen = openWaybill("YD2405010001")
        val shown = texts(screen.window.decorView)
        // The failure message lists every text shown, to see what was there instead.
        assertTrue(shown.toString(), shown.containsAll(listOf("YD2405010001", "预载30吨", "开始执行", "二维码", "结算信息", "装车照片")))
        listOf("华北钢铁有限公司", "QF-0001", "签到点").forEach { find(screen, it) }
        // the company starts the waybill elsewhere: the next poll reloads the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        settle()
        // The status changes on the backend between two polls, so only the second 8 second advance
        // can show the sign-in action.
        Waybill.move(bill("YD2405010001"), "BEGIN")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        waitUntil { "发货签到" in texts(screen.window.decorView) }
    }

    @Test
    fun startThenFinishMovesTheWaybill() {
        val screen = openWaybill("YD2405010001")
        tap(screen, "开始执行")
        // The action first asks for confirmation in a dialog carrying the same label.
        tapDialog("开始执行")
        // Both the backend status and the success dialog must appear.
        waitUntil { bill("YD2405010001").str("status") == "BEGIN" && "执行成功" in dialogTexts() }
        waitUntil { "发货签到" in texts(screen.window.decorView) }

        // A different waybill, in a state that offers the finish action.
        val delivered = openWaybill("YD2405010003")
        tap(delivered, "结束运单")
        tapDialog("结束运单")
        waitUntil { bill("YD2405010003").str("status") == "FINISH" && "执行成功" in dialogTexts() }
    }

    @Test
    fun qrCodeCarriesTheBillNumberAndTheTime() {
        val screen = openWaybill("YD2405010001")
        tap(screen, "二维码")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("冀B12345", dialog.findViewById<TextView>(R.id.tv_car_no).text.toString())
        val code = (dialog.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        // Copies the QR bitmap's pixels row by row into an array that ZXing's luminance source can
        // read.
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels)))).text
        // The code holds the waybill number, a comma and a timestamp, for example
        // YD2405010001,2024-05-01 08:00:00.
        assertTrue(text, text.matches(Regex("YD2405010001,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun moreInfoPagesOfBothSidesCarryTheirCompanyAndTag() {
        val sell = openWaybill("YD2405010002")
        tap(sell, "发货更多信息")
        val page = started(sell, WebTitleActivity::class.java)
        // The sending side's page is asked for with the consigner's credit code and its tag.
        assertTrue(loaded(page).contains("clientId=91130200MA0CONSIGN&innerTag=DZ_CORPORATION"))
        assertTrue(page(loaded(page)).contains("华北钢铁有限公司 DZ_CORPORATION YD2405010002"))

        val purchase = openWaybill("YD2405010003")
        tap(purchase, "收货更多信息")
        // The receiving side's page is checked by the url extra of the started intent rather than
        // by loading it first.
        val url = shadowOf(purchase).nextStartedActivity.getStringExtra("url")!!
        assertTrue(url, url.contains("clientId=91120000MA0RECIPNT&innerTag=DZ_CORPORATION"))
        assertTrue(page(url).contains("津门建材有限公司 DZ_CORPORATION YD2405010003"))
    }

    @Test
    fun addressRowsOpenTheMapAndContactRowsCall() {
        // Granted before the call row is tapped, so the app may start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val screen = openWaybill("YD2405010001")
        // The right-hand icon of the address row starts MapActivity with the company as title and
        // its coordinates.
        tapInRow(screen, "河北省唐山市路北区钢城路1号", R.id.tv_right)
        val map = shadowOf(screen).nextStartedActivity
        assertEquals(MapActivity::class.java.name, map.component?.className)
        assertEquals(listOf("华北钢铁有限公司", 39.63, 118.18), listOf(map.getStringExtra("title"), map.getDoubleExtra("latitude", 0.0), map.getDoubleExtra("longitude", 0.0)))
        // Built from the intent to check the map screen starts with these extras.
        open(MapActivity::class.java, map)

        tapInRow(screen, "02255550002", R.id.tv_right)
        // The phone row asks before calling.
        waitUntil { "是否拨打02255550002" in dialogTexts() }
        tapDialog("拨打")
        val call = shadowOf(screen).nextStartedActivity
        // Calls straight out with ACTION_CALL and a tel: URI of the number shown.
        assertEquals(Intent.ACTION_CALL to "tel:02255550002", call.action to call.dataString)

        // the same row in a form: the receiving side's pound slip
        val purchase = openWaybill("YD2405010003")
        tap(purchase, "确认收货")
        val form = started(purchase, AddPoundActivity::class.java)
        waitUntil { "收货地址" in texts(layOut(form)) }
        // The pound slip form's receiving address row opens the map at the recipient's
        // coordinates.
        tapInRow(form, "收货地址", R.id.iv_right_img)
        val formMap = shadowOf(form).nextStartedActivity
        assertEquals(39.03 to 117.71, formMap.getDoubleExtra("latitude", 0.0) to formMap.getDoubleExtra("longitude", 0.0))
    }

    @Test
    fun statusTabListsTheStepsTheWaybillWent() {
        val screen = openWaybill("YD2405010003")
        // Tab 1 shows the status steps.
        tab(screen, 1)
        // Only a visible text counts, since other tabs keep their views laid out.
        waitUntil { views(layOut(screen)).any { it is TextView && it.isShown && it.text.toString() == "确认发货" } }
        find(screen, "生成运单")
    }

    @Test
    fun trajectoryTabShowsTheCarsTrace() {
        val screen = openWaybill("YD2405010002")
        // Tab 2 loads the trajectory page.
        tab(screen, 2)
        val url = loaded(screen)
        // The trace URL carries the bill number, the plate and the app it comes from.
        assertTrue(url, url.contains("driver/ntrace?transBillNo=YD2405010002&carNo=冀B12345&from=driverApp"))
        assertTrue(page(url).contains("冀B12345 河北省唐山市路北区钢城路 2024-05-02 09:00:00"))
    }
}
