/*
 * Robolectric tests for the source square's bidding and grab screens, together with internal
 * helpers for waiting, view search, dialogs and seed data that other tests in this package may
 * use. Each test builds an activity directly from an intent carrying a SupplySquare that is taken
 * from the backend's seeded supplies. It waits with waitUntil for network-loaded content, drives
 * the buttons and forms, and then checks started activities, dialogs, toasts or the squareApplies
 * records in server.state. squareDriver adds to the state that signIn prepares, so it runs after
 * signIn.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.list
import backend.obj
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.signIn
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** idles the main looper and its clock until [done] holds (the network answers on other threads); with [fix], GPS reports it meanwhile */
internal fun waitUntil(fix: Location? = null, done: () -> Boolean) {
    // There are up to 400 rounds. Each round advances the looper clock by 100 ms and sleeps 30 ms
    // of real time so network threads can answer, for at most 40 s of looper time and 12 s of
    // sleep.
    repeat(400) {
        // A copy of fix with the current time is reported every round, so each simulated GPS
        // reading is fresh.
        fix?.let { shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(Location(it).apply { time = System.currentTimeMillis() }) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // done is checked after idling, so callbacks posted by network threads have already run.
        if (done()) return
        Thread.sleep(30)
    }
    // The latest toast is included in the failure because the screens report errors by toast.
    throw AssertionError("the screen never got there; last toast: ${ShadowToast.getTextOfLatestToast()}")
}

/**
 * This walks the tree depth-first with the parent before its children. A view that is not a group
 * yields only itself.
 */
internal fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/**
 * This matches the whole text exactly. first throws if no TextView matches.
 */
internal fun View.tap(text: String) = all().first { it is TextView && it.text.toString() == text }.performClick()

/** the showing dialog whose text holds [text] */
internal fun dialogWith(text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { d ->
    d.isShowing && d.window!!.decorView.all().any { it is TextView && it.text.contains(text) }
}

/** row [i], scrolled into view */
internal fun RecyclerView.row(i: Int): View {
    // Scrolling and then idling lets the RecyclerView bind the holder. The !! fails if the row is
    // still not laid out.
    scrollToPosition(i)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** the stand-in's supply [no], as the square's list hands it on */
internal fun supply(server: BackendServer, no: String): SupplySquare =
    Gson().fromJson(server.state.list("squareSupplies").first { it.get("businessNo").asString == no }, SupplySquare::class.java)

/** the seed driver as the square's jobs take him: certified, with his two square cars (鲁A67890 in common use) */
internal fun squareDriver(server: BackendServer) = server.state.apply {
    // The archive is appended, so seeded archives remain.
    getAsJsonArray("driverArchives").add(JsonParser.parseString("""{"receiver": "AUTH", "driverIdCard": "110101199001011237"}"""))
    // This replaces any vehicles array. Only the second car is in common use, and the forms below
    // expect it as the prefilled car.
    add("vehicles", JsonParser.parseString("""[
        {"owner": "13800000001", "carNo": "鲁A12345", "axleNum": "SIX_AXLE", "approveStatus": "PASS", "inCommonUse": false},
        {"owner": "13800000001", "carNo": "鲁A67890", "axleNum": "FOUR_AXLE", "approveStatus": "PASS", "inCommonUse": true}]"""))
}

/** Bidding and grab jobs. */
@RunWith(RobolectricTestRunner::class)
class SquareJobsTest {

    private val server = BackendServer.start().apply { reset() }

    @Before
    fun signedIn() {
        signIn(server)
        // This runs after signIn because it adds to the state that signIn seeded.
        squareDriver(server)
    }

    /**
     * The activities read the supply from the "SupplySquare" extra.
     */
    private fun intent(no: String) = Intent().putExtra("SupplySquare", supply(server, no))

    private fun started(a: android.app.Activity): Intent {
        // Polling with peek leaves the intent queued, and nextStartedActivity then takes it.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /** The goods bidding detail merges the ranges, shows the extended fields and leads to the form */
    @Test
    fun goodsBiddingDetailShowsItsTemplateAndLeadsToTheForm() {
        val a = Robolectric.buildActivity(BiddingSupplyDetailActivity::class.java, intent("GS2405010001")).setup().get()
        // setup runs the activity through resume, but the detail loads asynchronously, so the test
        // waits for adapter data.
        waitUntil { a.adapter.data.isNotEmpty() }
        // Ranges show as "(min~max)". Keying by title makes the check independent of field order.
        assertEquals(mapOf("货物名称" to "螺纹钢", "抢单范围" to "(10~35)", "报价范围" to "(80~120)", "运费单位" to "元/吨", "装货要求" to "带篷布"),
            a.adapter.data.filterIsInstance<Fields>().associate { it.fieldCustomTitle to it.defaultValue })
        assertEquals("竞价", a.findViewById<TextView>(R.id.btn_snatching_orders).text)
        a.findViewById<View>(R.id.btn_snatching_orders).performClick()
        assertEquals(BiddingGrabActivity::class.java.name, started(a).component!!.className)
        // The detail finishes itself after starting the form.
        assertTrue(a.isFinishing)
    }

    /** The goods bidding form keeps the offer in range, asks consent for an unknown car, then applies */
    @Test
    fun goodsBiddingFormChecksTheOfferAsksConsentThenApplies() {
        // Without this carrier's entry the car is unknown to the carrier, which leads to the
        // consent dialog.
        server.state.obj("squareCarrierArchives").remove("91370102MA3C0001X1") // the carrier does not know the car yet
        // Location permission and an enabled GPS provider are set up. The fix itself is only
        // reported while waiting after each submit.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 36.66; longitude = 117.05; accuracy = 5f }
        val a = Robolectric.buildActivity(BiddingGrabActivity::class.java, intent("GS2405010001")).setup().get()
        val submit = a.findViewById<View>(R.id.btn_submit)
        waitUntil { submit.visibility == View.VISIBLE }
        val rows = a.findViewById<RecyclerView>(R.id.recyclerview)
        // This maps each field name to its adapter position, so rows are addressed by name.
        val fields = a.adapter.data.withIndex().filter { it.value is Fields }.associate { (it.value as Fields).fieldName to it.index }
        // The car field is prefilled with the car in common use.
        assertEquals("鲁A67890", (a.adapter.data[fields["carNo"]!!] as Fields).submitValue)
        rows.row(fields["grabNum"]!!).findViewById<EditText>(R.id.et_content).setText("20")
        rows.row(fields["biddingAmount"]!!).findViewById<EditText>(R.id.et_content).setText("150")
        submit.performClick()
        // An offer of 150 is above the 80~120 range, so the submit is refused with a toast that
        // names the range.
        waitUntil(fix) { ShadowToast.getTextOfLatestToast() == "请输入报价(80~120)" }

        rows.row(fields["biddingAmount"]!!).findViewById<EditText>(R.id.et_content).setText("100")
        submit.performClick()
        // A valid offer of 100 brings up the consent dialog, and agreeing sends the car to the
        // carrier.
        waitUntil(fix) { dialogWith("是否同意发送") != null }
        dialogWith("是否同意发送")!!.window!!.decorView.tap("同意并发送")
        waitUntil { dialogWith("请等待承运商审核通过后") != null }
        // Sending creates the carrier's archive for the car with status AUDITING, and a waiting
        // dialog appears.
        val archive = server.state.obj("squareCarrierArchives").getAsJsonArray("91370102MA3C0001X1")[0].asJsonObject
        assertEquals("AUDITING", archive.get("status").asString)

        // Once the archive is set to PASS in state, the next submit goes through and finishes the
        // form.
        archive.addProperty("status", "PASS") // the carrier approves
        submit.performClick()
        waitUntil(fix) { a.isFinishing }
        // last() takes the newest apply, because seeded applies may come before it.
        val apply = server.state.list("squareApplies").last()
        assertEquals(listOf("GS2405010001", "GOODS_BIDDING", "PURCHASE", "鲁A67890", "20", "100", "APPLYING"),
            listOf("openGoodsSupplyNo", "applyType", "businessType", "carNo", "grabNum", "biddingAmount", "status").map { apply.get(it).asString })
    }

    /** The driver-platform detail shows the supply per car and opens its own form; a joined supply opens its query */
    @Test
    fun driverPlatformDetailOpensItsOwnFormOrTheQuery() {
        val a = Robolectric.buildActivity(DBiddingSupplyDetailActivity::class.java, intent("PT2405010003")).setup().get()
        // The goods name is set once the detail loads, so it serves as the ready signal.
        waitUntil { a.findViewById<TextView>(R.id.tv_goods_name).text == "煤炭" }
        assertEquals(listOf("1500元/车", "1~3车", "8车"), listOf(R.id.tv_shipping_price, R.id.tv_grab_scope, R.id.tv_surplus_number_vehicle)
            .map { a.findViewById<TextView>(it).text.toString() })
        a.findViewById<View>(R.id.btn_snatching_orders).performClick()
        assertEquals(DBiddingGrabActivity::class.java.name, started(a).component!!.className)

        // This supply is one the driver has already joined, so its button turns into 竞价查询.
        val joined = Robolectric.buildActivity(DBiddingSupplyDetailActivity::class.java, intent("PT2405010004")).setup().get()
        val button = joined.findViewById<TextView>(R.id.btn_snatching_orders)
        waitUntil { button.text == "竞价查询" }
        button.performClick()
        // The click starts the query synchronously, so no wait is needed.
        assertEquals(BiddingQueryActivity::class.java.name, shadowOf(joined).nextStartedActivity.component!!.className)
    }

    /** picks the first axle on the form's picker */
    private fun DBiddingGrabActivity.pickAxle() {
        findViewById<View>(R.id.tv_vehicle_axis).performClick()
        // The latest dialog is the axle picker. Accepting its first entry saves carAxleNum
        // TWO_AXLE.
        ShadowDialog.getLatestDialog().window!!.decorView.tap("确定")
    }

    /** The driver-platform grab form, its per-car unit and range, and the application it adds */
    @Test
    fun driverPlatformGrabFormAddsAnApplication() {
        val a = Robolectric.buildActivity(DBiddingGrabActivity::class.java, intent("PT2405010003")).setup().get()
        val num = a.findViewById<EditText>(R.id.et_grab_num)
        // The hint carries the per-car range once the supply has loaded.
        waitUntil { num.hint == "请输入抢单数量1~3车" }
        assertEquals(listOf("鲁A67890", "元/车"), listOf(R.id.tv_grab_plate, R.id.tv_unit).map { a.findViewById<TextView>(it).text.toString() })
        // The bidding input is hidden on a grab, and the saved biddingAmount is the supply's 1500
        // with unit YC.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_bidding).visibility)
        a.pickAxle()
        num.setText("2")
        a.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { dialogWith("抢单成功") != null }
        val apply = server.state.list("squareApplies").last()
        assertEquals(listOf("PT2405010003", "GRAB", "鲁A67890", "TWO_AXLE", "2", "1500", "YC", "APPLYING"),
            listOf("openGoodsSupplyNo", "applyType", "carNo", "carAxleNum", "grabNum", "biddingAmount", "biddingUnit", "status").map { apply.get(it).asString })
    }

    /** The query lists the driver's own bid and the others' masked ones; 重新报价 opens the form that changes the bid */
    @Test
    fun biddingQueryShowsTheBidsAndChangesTheOwnOne() {
        val q = Robolectric.buildActivity(BiddingQueryActivity::class.java, intent("PT2405010004")).setup().get()
        val rows = q.findViewById<RecyclerView>(R.id.recyclerview)
        // Four rows appear: row 1 is the driver's own bid, row 2 the 其他出价 heading and row 3
        // another driver's bid with a masked plate.
        waitUntil { rows.adapter?.itemCount == 4 }
        val own = rows.row(1)
        assertEquals(listOf("鲁A67890", "40元/方", "等待选择", "重新报价"), listOf(R.id.tv_plate_num, R.id.tv_unit_price, R.id.tv_result, R.id.btn_type)
            .map { own.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("其他出价", "鲁B****6"), listOf(rows.row(2).findViewById<TextView>(R.id.tv_text).text, rows.row(3).findViewById<TextView>(R.id.tv_plate_num).text).map { it.toString() })
        // Tapping iv_cancel on the own row starts the grab form and finishes the query.
        rows.row(1).findViewById<View>(R.id.iv_cancel).performClick()
        val change = shadowOf(q).nextStartedActivity
        assertEquals(DBiddingGrabActivity::class.java.name, change.component!!.className)
        assertTrue(q.isFinishing)

        // The started intent is reused, so the form receives the same extras the query passed.
        val form = Robolectric.buildActivity(DBiddingGrabActivity::class.java, change).setup().get()
        // This supply is priced per 方, so the range is in 方.
        waitUntil { form.findViewById<EditText>(R.id.et_grab_num).hint == "请输入抢单数量10~30方" }
        form.pickAxle()
        form.findViewById<EditText>(R.id.et_grab_num).setText("12")
        form.findViewById<EditText>(R.id.et_bidding).setText("36")
        form.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { dialogWith("竞价成功") != null }
        // The existing apply AP2 is updated in place. The count staying at 2 shows that no new
        // apply was added.
        val bid = server.state.list("squareApplies").first { it.get("id").asString == "AP2" }
        assertEquals(listOf("36", "12", "APPLYING"), listOf("biddingAmount", "grabNum", "status").map { bid.get(it).asString })
        assertEquals(2, server.state.list("squareApplies").size)
    }

    /** My participations list the joined supply; 详情 opens its detail without the grab button, 处理 its query */
    @Test
    fun myParticipationsOpenDetailAndQuery() {
        // This is built without extras, so it lists the signed-in driver's participations.
        val a = Robolectric.buildActivity(MineParticipateActivity::class.java).setup().get()
        val rows = a.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { rows.adapter?.itemCount == 1 }
        assertEquals("竞价查询", rows.row(0).findViewById<TextView>(R.id.btn_snatching_orders).text)
        rows.row(0).findViewById<View>(R.id.tv_detail).performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(DBiddingSupplyDetailActivity::class.java.name, detail.component!!.className)
        // The detail receives iParticipate as true.
        assertTrue(detail.getBooleanExtra("iParticipate", false))
        rows.row(0).findViewById<View>(R.id.tv_handle).performClick()
        assertEquals(BiddingQueryActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
