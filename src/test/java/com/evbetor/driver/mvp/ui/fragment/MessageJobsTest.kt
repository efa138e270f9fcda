/*
 * Runs the message tab inside MainActivity and checks both the screen and the server's state. The
 * list loads and every message becomes read, and deleting a row removes its record. A message type
 * switched on is saved for driver D0001 and shows as on when the settings screen is opened again.
 * MainTabs.await drives the main looper until each condition holds, because replies come on other
 * threads.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.list
import backend.obj
import backend.str
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.MessageSettingActivity
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.await
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.next
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.row
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.tab
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.text
import com.evbetor.driver.signIn
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message tab's jobs from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {

    /**
     * A new instance per test method means reset runs before each test's sign-in.
     */
    private val server = BackendServer.start().apply { reset() }

    @Before
    fun signInDriver() {
        signIn(server)
    }

    /**
     * Read afresh on each call, so the waits see the server's current records.
     */
    private fun messages() = server.state.list("messages")

    @Test
    fun messagesAreListedMarkedReadAndDeleted() {
        val main = MainTabs.open(R.id.item_msg)
        val tab = main.tab<MessageFragment>().requireView()
        val rows = tab.findViewById<RecyclerView>(R.id.rv_message)
        await("listed") { rows.adapter!!.itemCount == 2 }
        assertEquals("您有一条新运单待装货", text(row(rows, 0), R.id.tv_content))
        // Opening the tab is enough to mark every message read at the server; nothing is tapped.
        await("read") { messages().all { it.get("hasRead").asBoolean } }
        // The unread badge belongs to MainActivity, not to the tab, and it must be GONE rather
        // than merely invisible.
        await("badge cleared") { main.findViewById<View>(R.id.tv_un_read_num).visibility == View.GONE }

        // row() lays the list out first, so the view holder for position 0 exists before its
        // delete view is clicked.
        row(rows, 0).findViewById<View>(R.id.tv_delete).performClick()
        await("deleted") { rows.adapter!!.itemCount == 1 }
        // Only the record with id 2 is left at the server, and it moves up to row 0.
        assertEquals(listOf("2"), messages().map { it.str("id") })
        assertEquals("您的实名认证已通过", text(row(rows, 0), R.id.tv_content))
    }

    @Test
    fun aMessageTypeSwitchedOnIsKeptForTheDriver() {
        val main = MainTabs.open(R.id.item_msg)
        val tab = main.tab<MessageFragment>().requireView()
        // The settings button is the only ImageButton in the top bar, and single() fails if there
        // is not exactly one.
        MainTabs.all(tab.findViewById(R.id.top_bar)).filterIsInstance<ImageButton>().single().performClick()
        // next consumes the started intent, checks its class and builds the settings screen from
        // it.
        val settings = next(main, MessageSettingActivity::class.java)
        val switches = settings.findViewById<android.view.ViewGroup>(R.id.ll_root)
        // Both switch rows are built from the server's reply.
        await("types") { switches.childCount == 2 }
        assertEquals("系统通知", text(switches.getChildAt(1), R.id.tv_name))
        val system = switches.getChildAt(1).findViewById<SwitchButton>(R.id.switcher)
        assertTrue(switches.getChildAt(0).findViewById<SwitchButton>(R.id.switcher).isChecked)
        assertFalse(system.isChecked)

        system.toggle()
        // Toggling saves at once, and the config list under D0001 goes from empty to one entry.
        await("saved") { server.state.obj("userMessageConfigs").getAsJsonArray("D0001").size() == 1 }
        assertEquals("android", server.state.obj("userMessageConfigs").getAsJsonArray("D0001").single().asJsonObject.str("configType"))

        MainTabs.all(tab.findViewById(R.id.top_bar)).filterIsInstance<ImageButton>().single().performClick()
        // A freshly built settings screen is used, so the switch shown on comes from the stored
        // config and not from the first screen's views.
        val again = next(main, MessageSettingActivity::class.java).findViewById<android.view.ViewGroup>(R.id.ll_root)
        await("types again") { again.childCount == 2 }
        assertTrue(again.getChildAt(1).findViewById<SwitchButton>(R.id.switcher).isChecked)
    }
}
