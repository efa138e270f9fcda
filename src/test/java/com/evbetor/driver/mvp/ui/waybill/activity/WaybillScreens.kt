package com.evbetor.driver.mvp.ui.waybill.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.obj
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.signIn
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Opens waybills as the list's "查看" does, and acts on the screens the way a driver would. */
open class WaybillScreens {

    val server = BackendServer.start().apply { reset(); signIn(this) }

    /** the list row of waybill [no], as WaybillAdapter hands it to the detail screen */
    fun row(no: String): Waybill = server.state.getAsJsonArray("transBills").map { it.asJsonObject }
        .first { it.get("transBillNo").asString == no }.let { bill ->
            Gson().fromJson(bill.obj("row").deepCopy().apply { addProperty("transBillNo", no) }, Waybill::class.java)
        }

    /** WaybillDetailsActivity for waybill [no], once its detail has loaded */
    fun openWaybill(no: String): Activity {
        val intent = Intent().putExtra("waybill", row(no))
        val activity = Robolectric.buildActivity(WaybillDetailsActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<ViewGroup>(R.id.ll_bottom_button)?.childCount ?: 0 > 0 }
        return activity
    }

    private var gps: Pair<Double, Double>? = null

    /** the phone's GPS is on, location may be used, and the receiver reports [lat],[lon] (WGS-84) */
    fun deviceAt(lat: Double, lon: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gps = lat to lon
    }

    /** runs the main looper until [done] holds (network calls answer on other threads); the GPS reports meanwhile */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            gps?.let { (lat, lon) ->
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(
                    Location(LocationManager.GPS_PROVIDER).apply {
                        latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
                        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    })
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out; dialog ${dialogTexts()}, toast ${ShadowToast.getTextOfLatestToast()}" }
            Thread.sleep(20)
        }
    }

    /** lets answers in flight arrive */
    fun settle() = repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /** every view below [root], breadth first */
    fun views(root: View): List<View> {
        val all = arrayListOf(root)
        var i = 0
        while (i < all.size) {
            (all[i++] as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { all.add(g.getChildAt(it)) } }
        }
        return all
    }

    fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** the view showing [text] on the screen; lists are laid out whole so that every row is there */
    fun find(activity: Activity, text: String): TextView {
        val root = activity.window.decorView
        views(root).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { list ->
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.top + 20000)
        }
        return views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }
            ?: error("no \"$text\" in ${texts(root)}")
    }

    /** taps the view showing [text] (or its nearest clickable parent) */
    fun tap(activity: Activity, text: String) = click(find(activity, text))

    fun click(view: View) {
        var v: View = view
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** the texts of the dialog on top */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.let { d: Dialog -> texts(d.window!!.decorView) }.orEmpty()

    /** taps [text] in the dialog on top */
    fun tapDialog(text: String) {
        val d = ShadowDialog.getLatestDialog()
        click(views(d.window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == text })
    }

    fun bill(no: String) = server.state.getAsJsonArray("transBills").map { it.asJsonObject }.first { it.get("transBillNo").asString == no }
}
