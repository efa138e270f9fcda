/*
 * Exercises the Mine tab's screens from MainActivity: the profile header, personal info, real-name
 * certification, vehicles, bank card and About us. @Before signs in, opens MainActivity on the
 * Mine tab through MainTabs.open and waits until the call count and the certification badge show,
 * so every test starts from a loaded profile. A test clicks an entry on the tab, takes the started
 * screen with MainTabs.next, and fills it, with pictures through pickPicture and wheels through
 * pick. It then waits with MainTabs.await for server replies and asserts on server state and on
 * the views. For screens started for a result, the test delivers the result itself with
 * receiveResult.
 */
package com.evbetor.driver.mvp.ui.personal_center.fragment

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Mine
import backend.list
import backend.obj
import backend.str
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.AboutUsActivity
import com.evbetor.driver.mvp.ui.activity.AddBankCardActivity
import com.evbetor.driver.mvp.ui.activity.AddVehicleActivity
import com.evbetor.driver.mvp.ui.activity.MainActivity
import com.evbetor.driver.mvp.ui.activity.PersonalInfoActivity
import com.evbetor.driver.mvp.ui.activity.RealNameCertificationActivity
import com.evbetor.driver.mvp.ui.activity.VehicleListActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.evbetor.driver.mvp.ui.adapter.VehicleListAdapter
import com.evbetor.driver.mvp.ui.dialog.QRCodeVehicleDialog
import com.evbetor.driver.mvp.ui.dialog.VersionUpdateDialog
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.await
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.dialog
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.next
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.pick
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.pickPicture
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.row
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.tab
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.text
import com.evbetor.driver.signIn
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Mine tab's jobs, each from MainActivity's Mine tab against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {

    private val server = BackendServer.start().apply { reset() }
    private lateinit var main: MainActivity
    private lateinit var mine: View

    @Before
    fun openMineTab() {
        signIn(server)
        main = MainTabs.open(R.id.item_mine)
        mine = main.tab<MineFragment>().requireView()
        // Both values depend on server replies, so waiting for both means the profile and the
        // certificate state have arrived.
        await("profile") { text(mine, R.id.tv_call_num) == "5次" && visible(R.id.iv_is_certified_2) }
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE are both taken as hidden.
     */
    private fun visible(id: Int, root: View = mine) = root.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The seed user with this phone; first() throws if there is none.
     */
    private fun user() = server.state.list("users").first { it.str("phone") == "13800000001" }

    @Test
    fun profileHeaderShowsTheDriverAndWhatHisPapersAndServicesStandAt() {
        assertEquals("王建国", text(mine, R.id.tv_name))
        assertEquals("13800000001", text(mine, R.id.tv_phone))
        assertEquals("查看", text(mine, R.id.tv_call_open))
        assertEquals("0次", text(mine, R.id.tv_sms_num))
        assertEquals("立即开通", text(mine, R.id.tv_sms_open))
        // no ID card nor bank card yet; the seed driver has vehicles
        assertTrue(visible(R.id.iv_is_add_1) && visible(R.id.iv_is_add_3) && !visible(R.id.iv_is_add_2))
    }

    @Test
    fun editedPersonalInfoIsSavedAtTheServerAndShownOnTheTab() {
        mine.findViewById<View>(R.id.iv_info_edit).performClick()
        val info = next(main, PersonalInfoActivity::class.java)
        assertEquals("王建国", text(info.window.decorView, R.id.et_name))
        info.findViewById<EditText>(R.id.et_name).setText("王建业")
        info.findViewById<View>(R.id.btn_submit).performClick()
        // The info screen finishing marks the save as done.
        await("saved") { info.isFinishing }

        assertEquals("王建业", user().str("realName"))
        // onResume is called by hand to make the tab read the profile again, because MainActivity
        // is not resumed again during the test.
        main.tab<MineFragment>().onResume()
        assertEquals("王建业", text(mine, R.id.tv_name))
    }

    @Test
    fun realNameCertificationUploadsBothSidesSubmitsAndReadsTheArchiveBack() {
        mine.findViewById<View>(R.id.cl_real_name_certification).performClick()
        // Peeking leaves the intent queued for next() below and keeps it for the receiveResult
        // call later.
        val intent = shadowOf(main).peekNextStartedActivityForResult().intent
        // The default of true makes a missing extra fail too. An uncertified driver's screen gets
        // false.
        assertFalse(intent.getBooleanExtra("isCertification", true))
        val cert = next(main, RealNameCertificationActivity::class.java)
        val screen = cert.window.decorView

        pickPicture(cert, R.id.btn_upload_positive)
        // Recognising the front side fills the ID number and the name.
        await("front recognised") { text(screen, R.id.tv_id_card_number) == "110101199001011237" }
        assertEquals("王建国", text(screen, R.id.tv_name))
        pickPicture(cert, R.id.btn_upload_negative)
        await("back recognised") { text(screen, R.id.tv_valid) == "2035-01-01" }
        cert.findViewById<View>(R.id.btn_submit).performClick()
        await("submitted") { cert.isFinishing }

        // The screen set RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(cert).resultCode)
        val archive = server.state.list("driverArchives").single()
        // A single archive was sent, with receiver AUTH.
        assertEquals("AUTH", archive.str("receiver"))
        val photo = archive.getAsJsonObject("idCardInfo").str("idPersonPic")
        // The front photo's key in the archive names an object the upload stored.
        assertTrue(server.state.obj("ossObjects").has(photo))

        // certified now: the Mine tab opens the stored archive
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(visible(R.id.iv_is_certified_1))
        mine.findViewById<View>(R.id.cl_real_name_certification).performClick()
        val stored = next(main, RealNameCertificationActivity::class.java).window.decorView
        await("archive read back") { text(stored, R.id.tv_valid) == "2035-01-01" }
        assertEquals("王建国", text(stored, R.id.tv_name))
        // The stored archive is shown with 已认证 on the recertification button.
        assertEquals("已认证", text(stored, R.id.btn_recertification))
    }

    private fun vehicles(): VehicleListActivity {
        mine.findViewById<View>(R.id.cl_my_vehicle).performClick()
        return next(main, VehicleListActivity::class.java)
    }

    /**
     * Reads the adapter's data rather than views, so the checks do not depend on layout.
     */
    private fun listed(list: VehicleListActivity) = (list.findViewById<RecyclerView>(R.id.recyclerview).adapter as VehicleListAdapter).data

    private fun plates(list: VehicleListActivity) = listed(list).map { it.carNo }

    @Test
    fun myVehiclesAreListedSetAsCommonShownAsQrCodeAndDeleted() {
        val list = vehicles()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerview)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        // loaded, and the refresh header closed (a refresh asked for meanwhile is ignored, as on a device)
        await("list") { plates(list) == listOf("京A12345", "京B67890") && refresh.state == RefreshState.None }

        // row 0 is the header
        row(rows, 2).findViewById<View>(R.id.btn_set_commonly).performClick()
        // The server's flag is checked first, then the list once its refresh has closed.
        await("common set") { server.state.list("vehicles").first { it.str("carNo") == "京B67890" }.get("inCommonUse").asBoolean }
        await("common shown") { listed(list).map { it.inCommonUse } == listOf(false, true) && refresh.state == RefreshState.None }
        // Setting one vehicle as common clears the flag on the other.
        assertFalse(server.state.list("vehicles").first { it.str("carNo") == "京A12345" }.get("inCommonUse").asBoolean)

        row(rows, 1).findViewById<View>(R.id.btn_code).performClick()
        // The QR dialog for row 1, the first vehicle, shows its plate.
        assertEquals("京A12345", text((dialog() as QRCodeVehicleDialog).window!!.decorView, R.id.tv_car_no))
        dialog().dismiss()

        row(rows, 1).findViewById<View>(R.id.btn_delete).performClick()
        // Delete asks for confirmation, and tv_submit confirms it.
        dialog().findViewById<View>(R.id.tv_submit).performClick()
        await("deleted") { plates(list) == listOf("京B67890") }
        assertEquals(listOf("京B67890"), server.state.list("vehicles").map { it.str("carNo") })
    }

    @Test
    fun theVehicleListsSpinnerStopsWhenTheServerFails() {
        // a slow refusal, so the spinner is seen running
        server.route("/app/v2/carArchive/pageCarArchive") { Thread.sleep(500); BackendServer.fail("服务繁忙，请稍后再试") }
        // The finally block mounts the Mine routes again over the slow refusal, even if a wait
        // times out.
        try {
            val refresh = vehicles().findViewById<SmartRefreshLayout>(R.id.refreshlayout)
            // Seeing isRefreshing first shows the spinner really ran, so the next wait proves it
            // stopped rather than never started.
            await("refresh started") { refresh.isRefreshing }
            await("refresh ended") { refresh.state == RefreshState.None }
        } finally {
            Mine.mount(server)
        }
    }

    @Test
    fun aVehicleIsAddedFromItsRecognisedLicenceAndViewedAgain() {
        val list = vehicles()
        // Position 0 is the header row that holds the add button.
        row(list.findViewById(R.id.recyclerview), 0).findViewById<View>(R.id.rl_add).performClick()
        // The request intent is kept, so its result can be delivered to the list later.
        val request = shadowOf(list).peekNextStartedActivityForResult().intent
        val add = next(list, AddVehicleActivity::class.java)
        val form = add.window.decorView

        pickPicture(add, R.id.btn_upload_positive)
        // The face side fills the plate, registration date and vehicle type.
        await("face recognised") { text(form, R.id.et_plate_num) == "京C24680" }
        assertEquals("2019-03-05", text(form, R.id.tv_register_date))
        assertEquals("重型厢式货车", text(form, R.id.tv_vehicle_type))
        pickPicture(add, R.id.btn_upload_negative)
        await("back recognised") { text(form, R.id.et_total_mass) == "18000" }
        assertEquals("2025-09-30", text(form, R.id.tv_inspection_validity_period))
        // These three pictures fill no fields. The wait below ends once the car picture's upload
        // is recorded in vehicleData.
        for (button in listOf(R.id.btn_upload_page, R.id.btn_certificate, R.id.btn_vehicle_img)) pickPicture(add, button)
        await("pictures uploaded") { add.vehicleData.drivingLicense.drivingLicenseCarPic != null }

        // pick(0) takes the first colour, pick(2) the third box type, and pick(0, 0, 0) the first
        // entry on each of three location wheels. pick() confirms the validity date as it stands.
        add.findViewById<View>(R.id.tv_car_plate_color).performClick(); pick(0)
        add.findViewById<View>(R.id.tv_cargo_box_type).performClick(); pick(2)
        add.findViewById<View>(R.id.tv_location).performClick(); pick(0, 0, 0)
        add.findViewById<View>(R.id.tv_oad_transport_licence_validity).performClick(); pick()
        add.findViewById<EditText>(R.id.et_road_transport_licence_no).setText("京交运管110105002468")
        add.findViewById<View>(R.id.btn_submit).performClick()
        await("added") { add.isFinishing }

        val saved = server.state.list("vehicles").first { it.str("carNo") == "京C24680" }
        assertEquals("京交运管110105002468", saved.getAsJsonObject("roadTransportLicence").str("roadTransportLicenceNo"))
        // The box type is stored as box_type, while the view screen later shows 厢式.
        assertEquals("box_type", saved.getAsJsonObject("drivingLicense").str("carCargoBoxType"))

        // Delivers the add screen's result to the list, which then shows the new plate.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null)
        await("listed") { "京C24680" in plates(list) }
        // Row 3 is the new vehicle: the header at 0, the two seeded vehicles, then the added one.
        row(list.findViewById(R.id.recyclerview), 3).findViewById<View>(R.id.btn_look).performClick()
        val view = next(list, AddVehicleActivity::class.java).window.decorView
        await("viewed") { text(view, R.id.et_plate_num) == "京C24680" }
        assertEquals("京交运管110105002468", text(view, R.id.et_road_transport_licence_no))
        assertEquals("厢式", text(view, R.id.tv_cargo_box_type))
        // The view screen hides submit, so the stored vehicle cannot be submitted from it.
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_submit).visibility)
    }

    @Test
    fun aBankCardIsRecognisedAddedAndShownForEditing() {
        mine.findViewById<View>(R.id.cl_my_bank_card).performClick()
        val intent = shadowOf(main).peekNextStartedActivityForResult().intent
        val add = next(main, AddBankCardActivity::class.java)
        val form = add.window.decorView
        // The cardholder is filled from the driver's profile before anything is recognised.
        assertEquals("王建国", text(form, R.id.tv_cardholder))

        pickPicture(add, R.id.iv_photo)
        await("recognised") { text(form, R.id.et_bank_card_number) == "6222020200112233445" }
        assertEquals("中国工商银行", text(form, R.id.et_bank_card_name))
        add.findViewById<View>(R.id.btn_submit).performClick()
        await("added") { add.isFinishing }

        val card = server.state.list("bankCards").single()
        // The ID number and phone are not typed here; the card takes them from the driver's data.
        assertEquals("110101199001011237", card.str("idCardNo"))
        assertEquals("13800000001", card.str("cardHolderMobile"))
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        // Delivering the result makes the tab show its bank card badge at once.
        assertTrue(visible(R.id.iv_is_certified_3))

        mine.findViewById<View>(R.id.cl_my_bank_card).performClick()
        val edit = next(main, AddBankCardActivity::class.java).window.decorView
        await("loaded") { text(edit, R.id.et_bank_card_number) == "6222020200112233445" }
        // An existing card opens for editing, with 修改 on the submit button.
        assertEquals("修改", text(edit, R.id.btn_submit))
    }

    @Test
    fun aboutUsShowsTheVersionOpensTheAgreementAndChecksForUpdates() {
        mine.findViewById<View>(R.id.rl_about_us).performClick()
        val about = next(main, AboutUsActivity::class.java)
        assertEquals("当前版本：V2.3.51", text(about.window.decorView, R.id.tv_current_version))

        about.findViewById<View>(R.id.rl_user_agreement).performClick()
        // The agreement screen starts at once, so no wait is needed before reading the intent.
        val agreement = shadowOf(about).nextStartedActivity
        assertEquals(WebTitleActivity::class.java.name, agreement.component?.className)
        assertEquals("用户协议", agreement.getStringExtra("title"))

        // the same version: the check ends without offering an update
        about.findViewById<View>(R.id.rl_update).performClick()
        // The checking dialog is the latest shown, and it is held so its closing can be awaited.
        val checking = dialog()
        await("checked") { !checking.isShowing }
        // The versions match, so no VersionUpdateDialog appears.
        assertFalse(ShadowDialog.getShownDialogs().any { it is VersionUpdateDialog })
        // Raising the server's versionCode to 2.4.0 makes the same check offer an update.
        server.state.obj("version").addProperty("versionCode", "2.4.0")
        about.findViewById<View>(R.id.rl_update).performClick()
        await("update offered") { (dialog() as? VersionUpdateDialog)?.isShowing == true }
        // The offered version is shown with a V prefix.
        assertEquals("V2.4.0", text(dialog().window!!.decorView, R.id.tv_version_num))
    }
}
