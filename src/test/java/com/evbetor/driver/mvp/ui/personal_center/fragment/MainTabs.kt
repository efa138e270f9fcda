package com.evbetor.driver.mvp.ui.personal_center.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evbetor.baselib.util.SpUtil
import com.evbetor.driver.mvp.ui.activity.MainActivity
import com.evbetor.driver.mvp.ui.activity.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import javax.imageio.ImageIO

/** The app as a signed-in driver reaches it: the launcher screen sets the addresses, then MainActivity on a tab. */
object MainTabs {

    fun open(item: Int): MainActivity {
        seenTodaysCertificationPrompt()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(com.evbetor.driver.R.id.navigation).selectedItemId = item
        idle()
        return main
    }

    inline fun <reified F : Fragment> MainActivity.tab(): F = supportFragmentManager.fragments.filterIsInstance<F>().single()

    /** the main screen's once-a-day certification prompt counts as seen today (its date is kept across tests, which may move the clock) */
    fun seenTodaysCertificationPrompt() = SpUtil.put("sp_certification", SimpleDateFormat("yyyy-MM-dd").format(Date()))

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** runs the main looper until [done] holds (network calls answer on other threads) */
    fun await(what: String = "", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting: $what (last toast: ${ShadowToast.getTextOfLatestToast()})" }
            idle()
            Thread.sleep(20)
        }
    }

    /** the screen [from] started last, running */
    fun <A : Activity> next(from: Activity, screen: Class<A>): A {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent?.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get().also { idle() }
    }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** taps the view showing [text] inside [root] (or its nearest clickable parent) */
    fun tap(root: View, text: String) {
        lay(root, 1920)
        var view: View = find(root) { it is TextView && it.text.toString() == text } ?: error("no \"$text\" on screen")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** in the picker now showing, turns its wheels to [values] and confirms */
    fun pick(vararg values: Int) {
        val root = dialog().window!!.decorView
        values.forEachIndexed { i, v -> (all(root).filterIsInstance<NumberPicker>()[i]).value = v }
        tap(root, "确定")
    }

    /** the row view of adapter position [position], laid out */
    fun row(list: RecyclerView, position: Int): View {
        lay(list, 8000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun lay(view: View, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    /** picks a picture in the gallery for the screen's "从手机相册选择" sheet opened by [button] */
    fun pickPicture(activity: Activity, button: Int) {
        activity.findViewById<View>(button).performClick()
        idle()
        val sheet = ShadowDialog.getShownDialogs().last { d -> find(d.window!!.decorView.also { lay(it, 1920) }) { it is TextView && it.text == "从手机相册选择" } != null }
        tap(sheet.window!!.decorView, "从手机相册选择")
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))
        idle()
    }

    private fun picture(): File = File.createTempFile("photo", ".png").also {
        ImageIO.write(BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /** the H5 screen's web view as Robolectric records it (what it loaded, its JS bridges) */
    fun shadow(web: WebView): ShadowWebView = shadowOf(web.view as android.webkit.WebView)

    fun find(root: View, match: (View) -> Boolean): View? = all(root).firstOrNull(match)

    fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()
}
