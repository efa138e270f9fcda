/*
 * Drives the supply square screens in Robolectric against an in-process BackendServer. Each test
 * builds an activity, waits for server replies to land, clicks real views, and then checks the
 * next started activity, the shown dialogs, the toasts or the server's JSON state. @Before signs
 * in and calls squareDriver on the server before any screen is built, so every test starts from
 * the same seeded data. Two tests change global behaviour (a new server route, and RxJava's error
 * handler). Each of them puts things back in a finally block, so later tests see the default
 * routes.
 */
package com.evbetor.driver.mvp.ui.activity

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Square
import backend.array
import backend.list
import backend.obj
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.source_square.activity.BiddingGrabActivity
import com.evbetor.driver.mvp.ui.source_square.activity.BiddingQueryActivity
import com.evbetor.driver.mvp.ui.source_square.activity.BiddingSupplyDetailActivity
import com.evbetor.driver.mvp.ui.source_square.activity.DBiddingGrabActivity
import com.evbetor.driver.mvp.ui.source_square.activity.DBiddingSupplyDetailActivity
import com.evbetor.driver.mvp.ui.source_square.activity.all
import com.evbetor.driver.mvp.ui.source_square.activity.dialogWith
import com.evbetor.driver.mvp.ui.source_square.activity.row
import com.evbetor.driver.mvp.ui.source_square.activity.squareDriver
import com.evbetor.driver.mvp.ui.source_square.activity.supply
import com.evbetor.driver.mvp.ui.source_square.activity.tap
import com.evbetor.driver.mvp.ui.source_square.activity.waitUntil
import com.evbetor.driver.signIn
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Supply square jobs: the list, a platform supply's detail and its grab. */
@RunWith(RobolectricTestRunner::class)
class SquareJobsTest {

    /**
     * JUnit builds a new instance of the class for each test method, so reset runs once per test,
     * and data a test adds (such as the extra supply below) is gone for the next one.
     */
    private val server = BackendServer.start().apply { reset() }

    @Before
    fun signedIn() {
        // Sign-in comes first, and squareDriver runs on the same server after it.
        signIn(server)
        squareDriver(server)
    }

    /**
     * setup() takes the list screen through create, start and resume before returning it. The rows
     * arrive later, which is why the callers wait on the adapter.
     */
    private fun square() = Robolectric.buildActivity(SupplySquareListActivity::class.java).setup().get()

    /** the screen row [i] opens when its child [id] is tapped */
    private fun SupplySquareListActivity.opens(i: Int, id: Int): String {
        // A real click on the row's child view, so the adapter's own listener decides which screen
        // starts.
        findViewById<RecyclerView>(R.id.recyclerview).row(i).findViewById<View>(id).performClick()
        var next: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue as it reads it, so each call
        // sees only the screen its own click opened. The also block keeps that intent because the
        // lambda itself must return a Boolean.
        waitUntil { shadowOf(this).nextStartedActivity?.also { next = it } != null }
        // Returns only the simple class name. For example, a component ending in
        // .BiddingGrabActivity yields BiddingGrabActivity, which matches the simpleName lists in
        // the test.
        return next!!.component!!.shortClassName.substringAfterLast('.')
    }

    /** The list, each tag's detail and grab screen (a joined supply opens its query), the loading-place filter */
    @Test
    fun squareOpensEachTagsScreensAndFiltersByLoadingPlace() {
        val a = square()
        val rows = a.findViewById<RecyclerView>(R.id.recyclerview)
        // The seed gives five rows, and nothing is tapped before all of them are there.
        waitUntil { rows.adapter?.itemCount == 5 }
        assertEquals("竞价", rows.row(0).findViewById<TextView>(R.id.btn_snatching_orders).text)
        // Taps each row's tv_declare in turn and consumes each opened screen before the next tap.
        // Rows 0 and 1 open BiddingSupplyDetailActivity, rows 2 and 3 open
        // DBiddingSupplyDetailActivity, and row 4 opens SupplyDetailActivity.
        assertEquals(listOf(BiddingSupplyDetailActivity::class, BiddingSupplyDetailActivity::class, DBiddingSupplyDetailActivity::class,
            DBiddingSupplyDetailActivity::class, SupplyDetailActivity::class).map { it.simpleName }, (0..4).map { a.opens(it, R.id.tv_declare) })
        // The same rows, tapped through tv_number_of_people. Row 3 opens BiddingQueryActivity
        // rather than a grab screen, while row 4 opens SupplyGrabActivity.
        assertEquals(listOf(BiddingGrabActivity::class, BiddingGrabActivity::class, DBiddingGrabActivity::class,
            BiddingQueryActivity::class, SupplyGrabActivity::class).map { it.simpleName }, (0..4).map { a.opens(it, R.id.tv_number_of_people) })

        // Picking only the province narrows the list from five rows to three.
        a.pickConsignor("山东省") // 全部
        waitUntil { rows.adapter?.itemCount == 3 }
        assertEquals("山东省", a.findViewById<TextView>(R.id.tv_consignor_address).text)
        // The third of the three remaining rows must be the supply numbered PT2405010004.
        assertEquals("PT2405010004", rows.row(2).findViewById<TextView>(R.id.tv_order_no).text)

        // a supply from 唐山 to 南京, outside the seed's provinces, under a loading place picked there
        server.state.array("squareSupplies").add(server.state.list("squareSupplies")[3].deepCopy().apply {
            // The copy comes from deepCopy, so the seed's row 3 object keeps its own values. The
            // copy is added after the list has loaded, so only the next filtered query can return
            // it.
            addProperty("businessNo", "PT2405010006"); addProperty("consignorAddressCode", "130203"); addProperty("recipientAddressCode", "320106")
        })
        // Two levels are picked. The province wheel's change listener must refill the city wheel
        // before 唐山市 can be found on it.
        a.pickConsignor("河北省", "唐山市")
        // Only the added copy matches this filter, so the list drops to exactly one row.
        waitUntil { rows.adapter?.itemCount == 1 }
        // The address label joins the picked levels with a single space.
        assertEquals("河北省 唐山市", a.findViewById<TextView>(R.id.tv_consignor_address).text)
        assertEquals(listOf("PT2405010006", "唐山市", "南京市"),
            listOf(R.id.tv_order_no, R.id.tv_send_province, R.id.tv_to_province).map { rows.row(0).findViewById<TextView>(it).text.toString() })
    }

    /** once the list has settled, picks [places] on the loading-place filter, turning each wheel to its name as a user does, so the wheels after it follow */
    private fun SupplySquareListActivity.pickConsignor(vararg places: String) {
        // RefreshState.None means the refresh header has closed. The picker is opened only after
        // that, so the filtered query it triggers is the last one to fill the rows.
        waitUntil { findViewById<SmartRefreshLayout>(R.id.refresh_layout).state == RefreshState.None }
        findViewById<View>(R.id.rl_consignor_address).performClick()
        // The picker is the latest shown dialog. Its NumberPicker wheels are found in view order,
        // and the loop feeds them the province first.
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        places.forEachIndexed { i, place ->
            val wheel = picker.all().filterIsInstance<NumberPicker>()[i]
            val from = wheel.value
            // The place must be among the wheel's displayedValues, because indexOf returns -1 for
            // a missing name.
            wheel.value = wheel.displayedValues.indexOf(place)
            // Setting value from code does not call the wheel's OnValueChangeListener. The test
            // therefore calls it itself with the old and new index, as a user's scroll would.
            shadowOf(wheel).onValueChangeListener.onValueChange(wheel, from, wheel.value)
        }
        picker.tap("确定")
    }

    /** the certification gate: an uncertified car gets the add-vehicle prompt instead of a grab screen */
    @Test
    fun grabWaitsForACertifiedCar() {
        // Blanks the owner of every seeded vehicle before the screen is built, so the grab check
        // reads the changed vehicles.
        server.state.list("vehicles").forEach { it.addProperty("owner", "") }
        val a = square()
        val rows = a.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { rows.adapter?.itemCount == 5 }
        // Row 0 is a bidding supply, whose grab tap otherwise opens BiddingGrabActivity (see the
        // first test).
        rows.row(0).findViewById<View>(R.id.tv_number_of_people).performClick()
        waitUntil { dialogWith("未添加常用车辆") != null }
        // No screen was started by the grab tap; only the prompt appeared.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        dialogWith("未添加常用车辆")!!.window!!.decorView.tap("马上添加")
        // The add-vehicle screen starts only after the prompt's button is tapped.
        assertEquals(AddVehicleActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** A platform supply's detail, its map, the carrier's number and the grab button */
    @Test
    fun platformSupplyDetailShowsTheSupplyAndLeadsToGrab() {
        // CALL_PHONE is granted up front, so the dial confirmation can lead to the tel: intent
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // The screen reads its supply from the SupplySquare extra, filled with what supply returns
        // for GY2405010005.
        val a = Robolectric.buildActivity(SupplyDetailActivity::class.java,
            Intent().putExtra("SupplySquare", supply(server, "GY2405010005"))).setup().get()
        // The carrier phone text is filled from the server's reply, so a non-empty value marks the
        // screen as loaded.
        waitUntil { a.findViewById<TextView>(R.id.tv_cyslxdh).text.isNotEmpty() }
        assertEquals(listOf("130元/吨", "200吨", "厢式", "20-35吨"), listOf(R.id.tv_yfjg, R.id.tv_hysyl, R.id.tv_hxyq, R.id.tv_qdslfw)
            .map { a.findViewById<TextView>(it).text.toString() })

        a.findViewById<View>(R.id.iv_zhdd).performClick()
        // The map tap starts its screen at once with no wait, and passes latitude 23.13 as a
        // Double extra.
        assertEquals(23.13, shadowOf(a).nextStartedActivity.extras!!.get("latitude"))
        a.findViewById<View>(R.id.iv_cyslxdh).performClick()
        // The confirmation's message contains the number to dial, and 拨打 starts the tel: intent.
        dialogWith("是否拨打020-77770006")!!.window!!.decorView.tap("拨打")
        assertEquals("tel:020-77770006", shadowOf(a).nextStartedActivity.data.toString())
        a.findViewById<View>(R.id.btn_snatching_orders).performClick()
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume what the
        // next line reads.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(SupplyGrabActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /**
     * Builds the grab screen for GY2405010005 and waits until the hint shows the allowed range
     * 20~35, which marks the supply's data as loaded. Both grab tests start here.
     */
    private fun grab() = Robolectric.buildActivity(SupplyGrabActivity::class.java,
        Intent().putExtra("SupplySquare", supply(server, "GY2405010005"))).setup().get()
        .also { a -> waitUntil { a.findViewById<EditText>(R.id.et_grab_num).hint == "请输入抢单数量20~35" } }

    /** Range check, the carrier's consent and archive, then the grab under the supply's own business type */
    @Test
    fun platformGrabAsksConsentThenGrabsForTheSupplysBusinessType() {
        val a = grab()
        assertEquals("鲁A67890", a.findViewById<TextView>(R.id.tv_grab_plate).text)
        for (typed in listOf("50", ".")) {   // out of range, and no number at all
            Thread.sleep(300)   // ToastUtil drops a toast within 300 ms of the last one
            // Clears the recorded toasts, so the assertion reads only the toast this submit
            // raises.
            ShadowToast.reset()
            a.findViewById<EditText>(R.id.et_grab_num).setText(typed)
            a.findViewById<View>(R.id.btn_submit).performClick()
            // The typed text is the assertion's message, so a failure names the input that got
            // through. Both inputs must give the same range toast.
            assertEquals(typed, "请输入抢单数量20~35", ShadowToast.getTextOfLatestToast())
        }

        // 30 lies inside 20~35, so this submit goes on to the consent dialog.
        a.findViewById<EditText>(R.id.et_grab_num).setText("30")
        a.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { dialogWith("是否同意发送") != null }
        dialogWith("是否同意发送")!!.window!!.decorView.tap("同意并发送")
        waitUntil { dialogWith("请等待承运商审核通过后") != null }
        // Agreeing creates an archive under the carrier key 91440106MA5C0006X6, and its first
        // entry carries the driver's plate.
        val archive = server.state.obj("squareCarrierArchives").getAsJsonArray("91440106MA5C0006X6")[0].asJsonObject
        assertEquals("鲁A67890", archive.get("carNo").asString)

        // The status is changed directly in server state, so the next submit finds the archive
        // approved.
        archive.addProperty("status", "PASS") // the carrier approves
        // The same submit button is pressed again. With the archive passed, it now grabs instead
        // of asking for consent.
        a.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // single() also checks that exactly one grab was recorded, so the first submit recorded
        // none.
        val grab = server.state.list("squareGrabs").single()
        assertEquals(listOf("SELL", "30", "鲁A67890"), listOf("businessType", "preLoadWeight", "carNo").map { grab.get(it).asString })
        // 170 is 200 less the 30 grabbed, 200 being the amount shown on the detail screen for this
        // supply.
        assertEquals("170", server.state.list("squareSupplies")[4].get("restMainAmount").asString)
    }

    /** a gateway failure of the allow check (one message, no key) leaves the grab screen open and quiet */
    @Test
    fun aFailedAllowCheckLeavesTheGrabScreenOpen() {
        val crashes = ArrayList<Throwable>()
        // Undelivered RxJava errors come here instead of going to the thread's uncaught-exception
        // handler. This lets the test assert that none occurred.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        var asked = false
        try {
            // Answers the allow check with a 502 plain-text body and sets asked, so the wait knows
            // the request really reached the server.
            server.route("/api/wap/driver/transbill/canSnatchGoods") { asked = true; BackendServer.Reply(502, "Bad Gateway", "text/plain") }
            val a = grab()
            a.findViewById<EditText>(R.id.et_grab_num).setText("30")
            a.findViewById<View>(R.id.btn_submit).performClick()
            // Ends once the request was made and no dialog is still showing, meaning any loading
            // dialog has closed.
            waitUntil { asked && ShadowDialog.getShownDialogs().none { it.isShowing } }
            assertEquals(listOf<Throwable>(), crashes)
            assertFalse(a.isFinishing)
        } finally {
            // Runs even when an assertion above fails. It clears the global handler and mounts the
            // Square routes again over the 502 route.
            RxJavaPlugins.setErrorHandler(null)
            Square.mount(server)
        }
    }
}
