/*
 * Drives the epidemic-prevention declaration form under Robolectric against an in-process backend,
 * opening it from a goods owner's detail page and working its template rows by title. declaration
 * opens and waits for the form, field finds a row's Fields entry in the TemplateAdapter data, and
 * row turns that entry's index into the bound view. The dialog helpers dictionary, choose and
 * confirm act on the latest shown dialog, so each must run right after the tap that opens it.
 * Results are checked through the records the backend keeps in server.state.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.list
import backend.obj
import backend.str
import com.donkingliang.imageselector.utils.ImageSelector
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.BasicDataHelper
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.ui.activity.GoodsDetailActivity
import com.evbetor.driver.mvp.ui.adapter.TemplateAdapter
import com.evbetor.driver.mvp.ui.dialog.CompanyNoticeDialog
import com.evbetor.driver.mvp.ui.dialog.PlateKeyboardDialog
import com.evbetor.driver.signIn
import com.evbetor.driver.waitFor
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The epidemic declaration and the form widgets its template uses, from a goods owner's page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class FormJobsTest {

    /**
     * Built once per test instance, since JUnit makes a new instance for each test method; the
     * single() and size checks on customFormData rely on it holding no entries from other tests.
     */
    private val server = BackendServer.start().apply { reset() }
    /**
     * A company whose form template exists on the backend; aCompanyWithoutTheFormSaysSo uses a
     * different credit code to reach the opposite case.
     */
    private val owner = GoodsOwner(null, "鲁北化工有限公司", "91370100MA3CQ0001X")

    @Before
    fun signedIn() {
        // Runs before any activity is built, so every screen below starts signed in.
        signIn(server)
    }

    @Test
    fun declarationPrefillsTheDriverUploadsThePhotoAndSavesWithoutATripCard() {
        // Returns only after the form list holds its twelve template items, so rows can be looked
        // up at once.
        val form = declaration(owner)
        // The driver name row is filled from the signed-in account before anything is typed.
        assertEquals("王建国", row(form, "司机姓名").findViewById<TextView>(R.id.tv_content).text.toString())
        choose(dictionary(form, "出发城市"), "青岛市")
        // The temperature picker is confirmed at index 0, which is saved as NORMAL below.
        row(form, "体温").findViewById<View>(R.id.rlItem).performClick()
        confirm(ShadowDialog.getLatestDialog(), 0)
        // The camera icon starts the image selector; pickImage answers that started intent.
        row(form, "健康码").findViewById<View>(R.id.ivCamera).performClick()
        pickImage(form)
        // The upload is asynchronous; submitValue stays null until the stored file's key comes
        // back.
        waitFor { field(form, "健康码").submitValue }
        form.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { form.isFinishing }

        // single() also proves the submit saved exactly one record.
        val saved = server.state.list("customFormData").single()
        assertEquals("fysb", saved.str("formCode"))
        assertNull(saved.str("color"))
        val data = saved.getAsJsonObject("data")
        // Labels and codes differ: the city shown as the one chosen above is saved as 370200, and
        // picker index 0 as NORMAL.
        assertEquals(listOf("王建国", "13800000001", "370200", "NORMAL"),
            listOf("driverName", "driverTel", "fromCity", "temperature").map { data.str(it) })
        // The health code value is a resource key under beeFile/ that the backend actually holds,
        // not the local file path.
        assertTrue(data.str("healthCode")!!.startsWith("beeFile/") && server.state.obj("resources").has(data.str("healthCode")))
    }

    @Test
    fun aCompanyWithoutTheFormSaysSo() {
        val page = Robolectric.buildActivity(EpidemicPreventionActivity::class.java,
            Intent().putExtra("goodsOwner", GoodsOwner(null, "齐鲁钢铁有限公司", "91370100MA3CQ0002X"))).setup().get()
        // The notice dialog carries a message saying the company has not opened this function.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message) }.text.contains("该企业暂未开通此功能"))
        // No template arrives, so the list stays empty.
        assertEquals(0, page.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
    }

    @Test
    fun remoteSelectSearchesTheDictionaryPickersSystemListsAndPlateKeyboardSetTheirRowsAndRequiredFieldsHoldTheSubmit() {
        val form = declaration(owner)
        val search = dictionary(form, "出发城市")
        // One typed character narrows the three dictionary cities to one.
        search.findViewById<EditText>(R.id.et_search).setText("淄")
        waitFor { search.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 1 }
        choose(search, "淄博市")
        // defaultValue holds the label shown, submitValue the code that will be sent.
        assertEquals("淄博市" to "370300", field(form, "出发城市").run { defaultValue to submitValue })
        row(form, "体温").findViewById<View>(R.id.rlItem).performClick()
        // Index 1 shows the fever option in the row.
        confirm(ShadowDialog.getLatestDialog(), 1)
        assertEquals("发热", row(form, "体温").findViewById<TextView>(R.id.tv_content).text.toString())
        row(form, "到达日期").findViewById<View>(R.id.rlItem).performClick()
        // A null index confirms the picker's initial date, which is today, saved as yyyy-MM-dd.
        confirm(ShadowDialog.getLatestDialog(), null)
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), field(form, "到达日期").submitValue)
        row(form, "车辆类型").findViewById<View>(R.id.rlItem).performClick()
        confirm(ShadowDialog.getLatestDialog(), 1)
        // Index 1 of the picker maps to entry 1 of the vehicleType system list.
        assertEquals(BasicDataHelper.getSystemSelect("vehicleType")[1].value, field(form, "车辆类型").submitValue)
        row(form, "车牌号").findViewById<View>(R.id.et_content).performClick()
        // Tapping the plate field opens the plate keyboard dialog.
        assertTrue(ShadowDialog.getLatestDialog().let { it is PlateKeyboardDialog && it.isShowing })
        ShadowDialog.getLatestDialog().dismiss()

        form.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting stops at the first empty required field, the health code, with a toast.
        assertEquals("健康码不能为空", ShadowToast.getTextOfLatestToast())
        // Nothing reaches the backend when a required field is empty.
        assertEquals(0, server.state.list("customFormData").size)
    }

    /**
     * Robolectric records started activities instead of running them, so the form screen is built
     * by hand from the intent the detail page started.
     */
    private fun declaration(goodsOwner: GoodsOwner): Activity {
        val page = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goodsOwner", goodsOwner)).setup().get()
        // The company notice dialog appearing marks that the detail page has loaded its data.
        waitFor { ShadowDialog.getShownDialogs().any { it is CompanyNoticeDialog } } // the page has loaded
        page.findViewById<View>(R.id.ll_epidemic_prevention).performClick()
        val form = Robolectric.buildActivity(EpidemicPreventionActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        waitFor { form.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 12 }
        return form
    }

    private fun adapter(form: Activity) = form.findViewById<RecyclerView>(R.id.recyclerview).adapter as TemplateAdapter

    /**
     * Picks the first data item whose custom title matches; other item types in the list are
     * skipped by the safe cast, and a missing title throws.
     */
    private fun field(form: Activity, title: String) = adapter(form).data.first { (it as? Fields)?.fieldCustomTitle == title } as Fields

    private fun row(form: Activity, title: String): View {
        val rows = form.findViewById<RecyclerView>(R.id.recyclerview)
        // findViewHolderForAdapterPosition returns null while a position is not laid out, so
        // waitFor retries; rows far down the list depend on the tall screen set in @Config.
        return waitFor { rows.findViewHolderForAdapterPosition(adapter(form).data.indexOf(field(form, title)))?.itemView }
    }

    /** taps a remote select row; its search dialog opens on the whole dictionary (three cities) */
    private fun dictionary(form: Activity, title: String): Dialog {
        row(form, title).findViewById<View>(R.id.rlItem).performClick()
        // The latest dialog can still be an earlier one, so it is taken only once it has a search
        // box.
        val search = waitFor { ShadowDialog.getLatestDialog().takeIf { it.findViewById<View>(R.id.et_search) != null } }
        // The search dialog first lists the whole dictionary of three cities.
        waitFor { search.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 3 }
        Thread.sleep(600) // the box's own first text (debounced 0.5 s) is skipped: type after it
        // Runs the main-thread work queued during the sleep, so the skipped first search has fired
        // before the test types.
        shadowOf(Looper.getMainLooper()).idle()
        return search
    }

    /** taps a line of the dictionary search dialog */
    private fun choose(dialog: Dialog, label: String) {
        val lines = dialog.findViewById<RecyclerView>(R.id.recyclerview)
        // Only attached children are scanned, so the label must be on screen; waitFor retries
        // until one matches and then taps it.
        waitFor { (0 until lines.childCount).map { lines.getChildAt(it).findViewById<TextView>(R.id.text) }.firstOrNull { it.text == label } }.performClick()
    }

    /** turns the picker's first wheel to [index] (if given) and confirms */
    private fun confirm(picker: Dialog, index: Int?) {
        // Walks the dialog's view tree breadth first: each level is the children of the previous
        // one, and an empty level becomes null, which ends generateSequence; flatten yields every
        // view, decor view first.
        val views = generateSequence(listOf(picker.window!!.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null } }.flatten()
        // The first NumberPicker in breadth order is taken as the first wheel.
        index?.let { views.filterIsInstance<NumberPicker>().first().value = it }
        // The confirm button is found by its label text.
        views.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    }

    private fun pickImage(screen: Activity) {
        // An 8 by 8 JPEG written into the cache directory gives the form a real file to upload.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "health.jpg").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", this) }
        // nextStartedActivity removes the recorded intent, so this answers the image selector
        // started by the last camera tap only once.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf(file.path)))
    }
}
