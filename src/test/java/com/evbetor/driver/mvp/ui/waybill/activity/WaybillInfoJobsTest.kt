/*
 * Checks what a driver adds to a waybill: a settlement card typed on CustomInfoActivity,
 * settlement info added and selected from SettlementListActivity, and a load-photo form. Each flow
 * opens a waybill through the inherited WaybillScreens helpers, taps into the screen it started,
 * launches that screen via started, fills and submits it, then reads the backend state. Screens
 * that return a result are answered with receiveResult on the intent they started.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.app.Activity
import android.content.Intent
import backend.list
import backend.obj
import backend.str
import com.donkingliang.imageselector.utils.ImageSelector
import androidx.recyclerview.widget.RecyclerView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.ui.adapter.TemplateAdapter
import com.evbetor.driver.mvp.ui.activity.CustomInfoActivity
import com.evbetor.driver.mvp.ui.activity.UploadMultipleImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** What the driver adds to a waybill: the settlement card, the company's own forms. */
@RunWith(RobolectricTestRunner::class)
class WaybillInfoJobsTest : WaybillScreens() {

    @Test
    fun theSettlementCardIsKeptWithTheWaybillAndShownInItsDetail() {
        // This waybill offers the action that opens the custom info form.
        val screen = openWaybill("YD2405010003")
        tap(screen, "录入信息")
        val form = started(screen, CustomInfoActivity::class.java)
        waitUntil { "银行卡号" in texts(layOut(form)) }
        // The first submit is empty and is refused with the required-field toast.
        tap(form, "提交")
        assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast())
        type(form, "银行卡号", "6222020200112233445")
        type(form, "开户行", "工商银行唐山分行")
        Thread.sleep(1500)   // the button takes one tap in 1.5 s
        tap(form, "提交")
        waitUntil { form.isFinishing }
        // The card number and the bank land in rtkey1 and rtkey2 of the waybill's extension
        // record.
        val extend = bill("YD2405010003").obj("detail").obj("transBillExtendVo")
        assertEquals("6222020200112233445" to "工商银行唐山分行", extend.str("rtkey1") to extend.str("rtkey2"))
        // The detail screen shows the saved card number after it reloads.
        waitUntil { "6222020200112233445" in texts(layOut(screen)) }
    }

    @Test
    fun settlementInfoIsAddedThenChosenAndAnotherFormSavesAPhoto() {
        val screen = openWaybill("YD2405010001")
        tapBottom(screen, "结算信息")
        val list = started(screen, SettlementListActivity::class.java)
        tap(list, "点击新增结算信息")
        // Kept, because nextStartedActivity consumes the intent and the list is answered with it
        // later.
        val request = shadowOf(list).nextStartedActivity
        val add = started(request, UploadMultipleImageActivity::class.java)
        waitUntil { "银行卡号" in texts(layOut(add)) }
        type(add, "持卡人", "王建国")
        type(add, "银行卡号", "6222020200112233445")
        tap(add, "提交")
        waitUntil { add.isFinishing }
        val saved = server.state.list("customFormData").single()
        // The saved record is tied to the consigner's credit code and the waybill number.
        assertEquals(listOf("settleInfo", "91130200MA0CONSIGN", "YD2405010001"),
            listOf(saved.str("formCode"), saved.str("clientId"), saved.obj("data").str("transBillNo")))
        // Answering the list with RESULT_OK makes it show the new entry.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, Intent())
        waitUntil { "6222020200112233445" in texts(layOut(list)) }
        // Selecting the entry marks the record selected and closes the list.
        tapInRow(list, "6222020200112233445", R.id.tv_select)
        waitUntil { list.isFinishing }
        assertTrue(server.state.list("customFormData").single().get("selected").asBoolean)

        tapBottom(screen, "装车照片")
        val photos = started(screen, UploadMultipleImageActivity::class.java)
        waitUntil { "车厢照片" in texts(layOut(photos)) }
        // The camera icon of the compartment photo row starts the image selector, answered next
        // with an 8 by 8 JPEG.
        tapInRow(photos, "车厢照片", R.id.ivCamera)
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "load.jpg").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", this) }
        shadowOf(photos).receiveResult(shadowOf(photos).nextStartedActivity, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf(picture.path)))
        // Waits for the upload: some field's submitValue turns non-null.
        waitUntil { (photos.findViewById<RecyclerView>(R.id.recyclerview).adapter as TemplateAdapter).data.any { (it as? Fields)?.submitValue != null } }
        tap(photos, "提交")
        waitUntil { photos.isFinishing }
        val photo = server.state.list("customFormData").first { it.str("formCode") == "loadPhotos" }.obj("data").str("loadImg")!!
        // The stored value is a resource key under beeFile/ that the backend holds.
        assertTrue(photo, photo.startsWith("beeFile/") && server.state.obj("resources").has(photo))
    }

    /** runs the screen [intent] starts, checking its type */
    private fun <T : Activity> started(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component?.className)
        return open(type, intent)
    }
}
