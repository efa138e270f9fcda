/*
 * Covers pound slips: entering the sending slip by scan, photo and confirm, saving the slips of a
 * shared waybill together, viewing both sides' slips and their change right, and the electronic
 * pound and QA slips. Entry opens AddPoundActivity from a waybill, has ScanCodeActivity read a
 * generated QR image from the gallery, relays the scanner's result back to the form, then submits
 * through a counted-down confirmation dialog. Results are checked on the waybill's pound record
 * and the stored image keys.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.CheckBox
import backend.obj
import backend.str
import com.evbetor.driver.R
import com.evbetor.driver.common.util.QRcodeUtil
import com.evbetor.driver.mvp.ui.activity.AddPoundActivity
import com.evbetor.driver.mvp.ui.activity.ScanCodeActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO

/** Pound slips: entering one (scan, photo, confirm), viewing both sides, the electronic pound and QA slips. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaybillPoundJobsTest : WaybillScreens() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theSendingSlipIsScannedPhotographedConfirmedWithItsMaterialAndSaved() {
        // The scanner screen needs the camera permission before it opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = openWaybill("YD2405010002")
        tap(screen, "确认发货")
        val form = started(screen, AddPoundActivity::class.java)
        // The add dialog offers scanning among other ways to enter a slip.
        waitUntil { "扫码添加" in dialogTexts() }
        tapDialogId(R.id.iv_add_qr_code)
        // Holds both the intent and the request code, so the scanner's result can be returned to
        // the form.
        val request = shadowOf(form).nextStartedActivityForResult
        // The scanner is told the sending company's credit code.
        assertEquals("91130200MA0CONSIGN", request.intent.getStringExtra("corpSocialCreditCode"))
        val scanner = open(ScanCodeActivity::class.java, request.intent)
        // The QR text carries plate, slip number and net weight; 32400 kg shows as 32.4 tonnes.
        scan(scanner, "*车号:冀B12345;磅单号:BD-0502-01;净重:32400kg")
        waitUntil { scanner.isFinishing }
        // The scanner's own result code and data are handed back to the form.
        shadowOf(form).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        waitUntil { "BD-0502-01" in texts(layOut(form)) && "32.4" in texts(layOut(form)) }

        // The slip photo row asks whether to take or choose a picture.
        tapInRow(form, "磅单照片", R.id.iv_img)
        tapDialog("拍摄")
        shoot(form)
        settle()
        tap(form, "提交")
        waitUntil { "我已确认物料及原发数" in dialogTexts() }
        // The confirmation dialog names the material and the 32.4 tonne figure.
        assertTrue(dialogTexts().toString(), dialogTexts().any { "螺纹钢" in it && "原发数" in it && "32.4吨" in it })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))   // the confirm button waits out its countdown
        // The second confirmation box must be ticked for the confirm to go through.
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.checkBox_confirm_again).isChecked = true
        tapDialog("确定")
        waitUntil(20) { form.isFinishing }
        val pound = bill("YD2405010002").obj("pound")
        assertEquals("BD-0502-01" to "32.4", pound.str("consignerPoundNo") to pound.str("consignerNetWeight"))
        // The photo is stored under the pound image prefix and exists among the backend's stored
        // objects.
        assertTrue(pound.str("consignerPoundImg")!!.startsWith("pub_company/pound/ONSIGN/") && server.state.obj("ossObjects").has(pound.str("consignerPoundImg")))
        // Saving the sending slip moves the waybill to the confirmed-delivery state.
        assertEquals("FH_CONFIRM_DELIVER", bill("YD2405010002").str("status"))
    }

    @Test
    fun theSlipsOfASharedWaybillAreSavedTogether() {
        val screen = openWaybill("YD2405010005")
        tap(screen, "确认发货")
        val form = started(screen, AddPoundActivity::class.java)
        // A shared waybill shows one slip block per sub-bill, so two slip number labels.
        waitUntil { texts(layOut(form)).count { it == "磅单号" } == 2 }
        type(form, "磅单号", "BD-0503-01")
        type(form, "净重", "12.2")
        // The second QR button belongs to the second sub-bill's block.
        click(views(layOut(form)).filter { it.id == R.id.rl_qr_code }[1])   // the second sub-bill's slip is scanned
        val request = shadowOf(form).nextStartedActivityForResult
        // The position extra 1 tells the form which block the scanned values fill.
        assertEquals(1 to "91130200MA0CONSIGN", request.intent.getIntExtra("position", 0) to request.intent.getStringExtra("corpSocialCreditCode"))
        val scanner = open(ScanCodeActivity::class.java, request.intent)
        scan(scanner, "*车号:冀B12345;磅单号:BD-0503-02;净重:18100kg")
        waitUntil { scanner.isFinishing }
        shadowOf(form).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        waitUntil { "BD-0503-02" in texts(layOut(form)) }
        tap(form, "提交")
        waitUntil { "我已确认物料及原发数" in dialogTexts() }
        // Both slips' weights are confirmed together: 12.2 typed and 18100 kg scanned as 18.1.
        assertTrue(dialogTexts().toString(), dialogTexts().any { "12.2吨" in it && "18.1吨" in it })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.checkBox_confirm_again).isChecked = true
        tapDialog("确定")
        waitUntil(20) { form.isFinishing }
        // Each sub-bill keeps its own slip number, the first typed and the second scanned.
        assertEquals(listOf("BD-0503-01", "BD-0503-02"), listOf("YD2405010006", "YD2405010007").map { bill(it).obj("pound").str("consignerPoundNo") })
        assertEquals("FH_CONFIRM_DELIVER", bill("YD2405010005").str("status"))
    }

    @Test
    fun bothSidesSlipsShowAndTheirChangeOnlyWhenTheServerGrantsIt() {
        val screen = openWaybill("YD2405010004")
        tap(screen, "查看磅单")
        // The slip details open on the sending side's slip.
        val slips = started(screen, PoundDetailsActivity::class.java)
        waitUntil { "BD-0429-01" in texts(layOut(slips)) }
        // Tab 1 holds the receiving side's slip.
        tab(slips, 1)
        waitUntil { "SH-0429-01" in texts(layOut(slips)) }
        assertFalse(shows(slips, R.id.btn_modify_pound))   // the driver weighed it, but may not change it now

        // Adding the edit button code to the receiving sign state's list grants the change on the
        // next load.
        server.state.obj("transBillButtons").getAsJsonArray("SH_SIGN").add("UPLOAD_OR_EDIT_POUND")
        val granted = openWaybill("YD2405010004")
        tap(granted, "查看磅单")
        val again = started(granted, PoundDetailsActivity::class.java)
        tab(again, 1)
        waitUntil { shows(again, R.id.btn_modify_pound) }
        tapId(again, R.id.btn_modify_pound)
        val change = started(again, AddPoundActivity::class.java)
        waitUntil { "SH-0429-01" in texts(layOut(change)) }
        // Opening the change form closes the details screen.
        assertTrue(again.isFinishing)
    }

    @Test
    fun theElectronicPoundSlipIsSavedAndSharedAndTheQaSlipOpens() {
        // A 40 by 30 JPEG that the backend serves as the stored slip image.
        val image = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        server.state.obj("ossObjects").addProperty("pub_company/pound/ONSIGN/2024/04/29/cAndroid-1.jpg", Base64.getEncoder().encodeToString(image))
        val gallery = ByteArrayOutputStream()   // what the device's gallery receives
        // Pins the ids the shadow gives gallery inserts, so the saved picture's URI is the one
        // whose output stream is captured.
        shadowOf(app.contentResolver).apply { setNextDatabaseIdForInserts(0); registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery) }
        val screen = openWaybill("YD2405010004")
        tap(screen, "下载电子磅单")
        val slip = started(screen, WebTitleActivity::class.java)
        val url = loaded(slip)
        // The slip page is asked for with its type, the tag and the signed-in bearer token.
        assertTrue(url, url.contains("nElectronTips?type=ELECTRON_POUND_OMS_FH&innerTag=DZ_CORPORATION&token=Bearer "))
        val page = page(url)
        assertTrue(page, page.contains("电子磅单 BD-0429-01 33.0吨"))
        // the page's script: qy.savePicData({src}), then qy.shareImage(base64)
        val bridge = shadowOf((slip.findViewById<android.view.ViewGroup>(R.id.web_view_parent).getChildAt(0) as com.tencent.smtt.sdk.WebView).view as android.webkit.WebView)
            .getJavascriptInterface("qy")
        // The page's first image src is what the script would pass to the bridge.
        val src = page.substringAfter("<img src=\"").substringBefore('"')
        bridge.javaClass.getDeclaredMethod("savePicData", String::class.java).apply { isAccessible = true }.invoke(bridge, """{"src":"$src"}""")
        waitUntil(20) { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }
        // Some bytes reached the gallery output stream.
        assertTrue(gallery.size() > 0)
        bridge.javaClass.getDeclaredMethod("shareImage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, Base64.getEncoder().encodeToString(image))
        // The share starts after the image is prepared, so the test waits for it.
        waitUntil { shadowOf(slip).peekNextStartedActivity() != null }
        // The started intent is a chooser wrapping the ACTION_SEND intent.
        val share = shadowOf(slip).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)

        tap(screen, "下载电子质检单")
        val qa = shadowOf(screen).nextStartedActivity
        // The QA slip opens in a titled web screen.
        assertEquals("电子质检单", qa.getStringExtra("title"))
        assertTrue(page(qa.getStringExtra("url")!!).contains("电子质检单 YD2405010004 M001 合格"))
    }

    /** the scanner reads [text] from a picture in the gallery */
    private fun scan(scanner: ScanCodeActivity, text: String) {
        // Renders the text as a QR code and keeps it as PNG bytes.
        val png = ByteArrayOutputStream().also { QRcodeUtil.createQrcode(text).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The URI is derived from the text's hash, so each scanned text gets its own gallery
        // entry.
        val picture = Uri.parse("content://media/external/images/media/${text.hashCode()}")
        shadowOf(app.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(png) }
        scanner.findViewById<android.view.View>(R.id.iv_gallery).performClick()
        // Answers the gallery pick the scanner started with that URI.
        shadowOf(scanner).receiveResult(shadowOf(scanner).nextStartedActivity, Activity.RESULT_OK, Intent().setData(picture))
    }
}
