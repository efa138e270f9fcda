/*
 * Robolectric tests for the jobs at the consigner's site, driven through the WaybillScreens
 * helpers. The queue test changes the server's queue between two dialog reads and moves the main
 * looper's clock so that refreshing becomes possible. The booking test follows
 * UnloadPointActivity, then SelectReserveDateActivity, then ReserveSuccessActivity. It checks a
 * rebuilt date screen, a full slot that books nothing, the server's remaining count after booking,
 * and the cancellation.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Looper
import backend.obj
import backend.str
import com.evbetor.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs at the company's site: the queue and its list, booking a loading slot. */
@RunWith(RobolectricTestRunner::class)
class WaybillSiteJobsTest : WaybillScreens() {

    @Test
    fun myPlaceInTheQueueRefreshesAndTheQueueListsTheCars() {
        val screen = openWaybill("YD2405010002")
        touch(screen, "我的排队")
        // Third in line, with two cars ahead, as the server's queue stands when the dialog opens.
        waitUntil { "1号门装车队列：您排在第3位，前面还有2辆车" in dialogTexts() }
        server.state.obj("queues").obj("91130200MA0CONSIGN").getAsJsonArray("cars").remove(0)   // the first car is called in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))   // refreshing opens after ten seconds
        tapDialog("刷新")
        waitUntil { "1号门装车队列：您排在第2位，前面还有1辆车" in dialogTexts() }

        touch(screen, "发货排队队列")
        val list = started(screen, QueueListActivity::class.java)
        waitUntil { "1号门装车队列" in texts(list.window.decorView) }
        // `layOut` lays the list out whole, so both car rows exist to be read.
        assertTrue(texts(layOut(list)).containsAll(listOf("冀B22222", "冀B12345")))
    }

    @Test
    fun bookALoadingSlotAndCancelIt() {
        val screen = openWaybill("YD2405010002")
        // `find` matches only shown views, so the test waits for the reserve button before tapping
        // it.
        waitUntil { shows(screen, R.id.btn_reserve) }
        tap(screen, "预约装货")
        // The points screen starts only after an answer arrives, hence `awaitStarted` rather than
        // `started`.
        val points = awaitStarted(screen, UnloadPointActivity::class.java)
        waitUntil { "1号门装车区" in texts(points.window.decorView) }
        tap(points, "预约日期")
        val dates = started(points, SelectReserveDateActivity::class.java)
        waitUntil { "08:00 - 10:00" in texts(layOut(dates)) }
        // This separate instance is not registered through `open`, so `closeScreens` would not end
        // it; it is destroyed by hand below.
        val turned = Robolectric.buildActivity(SelectReserveDateActivity::class.java, dates.intent).setup()
        turned.recreate()   // the system rebuilds the screen, as on a turn of the phone: its day pages come back
        waitUntil { "08:00 - 10:00" in texts(layOut(turned.get())) }
        turned.pause().stop().destroy()
        // A full slot takes no booking.
        tapInRow(dates, "10:00 - 12:00", R.id.tv_status)   // full
        assertFalse(bill("YD2405010002").has("appointment"))
        tapInRow(dates, "08:00 - 10:00", R.id.tv_status)
        waitUntil { bill("YD2405010002").has("appointment") }
        val booked = awaitStarted(dates, ReserveSuccessActivity::class.java)
        waitUntil { "08:00 - 10:00" in texts(booked.window.decorView) }
        assertTrue(texts(booked.window.decorView).containsAll(listOf("1号门装车区", "2024-05-03", "请提前30分钟到达")))
        // After the booking, the first period of AA-1 holds "1" as its remaining count, stored as
        // a string.
        assertEquals("1", server.state.obj("appointmentPeriods").getAsJsonArray("AA-1")[0].asJsonObject.str("canAppointmentNum"))

        // Cancelling finishes the success screen and clears the waybill's appointment on the
        // server.
        tap(booked, "取消预约")
        waitUntil { booked.isFinishing }
        assertFalse(bill("YD2405010002").has("appointment"))
    }
}
