/*
 * Tests the services on a goods owner's page (GoodsDetailActivity): anonymous feedback with
 * images, a company without feedback, the feedback list and its conversation, and announcements in
 * the banner, the pages and the dialog. Each test opens screens from the intents the previous
 * screen started. It waits with waitFor while the looper and the network threads run, and checks
 * the backend's lists such as feedbacks and ossObjects. A signed-in driver is set up before each
 * test, and the backend is reset for each test instance.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.array
import backend.list
import backend.obj
import backend.str
import com.superluo.textbannerlibrary.TextBannerView
import com.donkingliang.imageselector.utils.ImageSelector
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.ui.dialog.CompanyNoticeDialog
import com.evbetor.driver.signIn
import com.evbetor.driver.waitFor
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

/** A goods owner's services from the owner's page: feedback and announcements. */
@RunWith(RobolectricTestRunner::class)
class CompanyJobsTest {

    private val server = BackendServer.start().apply { reset() }
    /**
     * An owner the backend offers feedback and announcements for; the second test uses another
     * owner, one with no feedback.
     */
    private val owner = GoodsOwner(null, "鲁北化工有限公司", "91370100MA3CQ0001X")

    @Before
    fun signedIn() {
        signIn(server)
    }

    @Test
    fun feedbackWithImagesGoesToOssAndToTheCompanyAnonymously() {
        val page = ownerPage(owner)
        page.findViewById<View>(R.id.ll_feedback).performClick()
        val opened = waitFor { shadowOf(page).nextStartedActivity }
        // For this owner the form opens with iAnonymous set to true.
        assertTrue(opened.getBooleanExtra("iAnonymous", false))

        val screen = Robolectric.buildActivity(AddFeedbackActivity::class.java, opened).setup().get()
        screen.findViewById<EditText>(R.id.et_feedback_content).setText("卸货区夜间没有照明")
        (screen.findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).getChildAt(0).performClick()
        pickImages(screen, "a.jpg", "b.jpg")
        // Two picked images bring the grid to 3 items.
        waitFor { screen.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 3 }
        screen.findViewById<CheckBox>(R.id.cb_anonymous_submit).isChecked = true
        screen.findViewById<View>(R.id.btn_submit).performClick()
        // The screen finishes once the feedback is submitted.
        waitFor { screen.isFinishing }

        val saved = server.state.list("feedbacks").last()
        assertEquals("卸货区夜间没有照明", saved.str("title"))
        assertTrue(saved.get("anonymous").asBoolean)
        // The image keys are joined by commas: two pictures give two keys.
        val keys = saved.str("img")!!.split(",")
        assertEquals(2, keys.size)
        // Each key lies under pub_company/feedback/ and was uploaded to OSS at the backend.
        keys.forEach { assertTrue(it, it.startsWith("pub_company/feedback/") && server.state.obj("ossObjects").has(it)) }
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCompanyWithoutFeedbackOpensNoForm() {
        val page = ownerPage(GoodsOwner(null, "齐鲁钢铁有限公司", "91370100MA3CQ0002X"))
        page.findViewById<View>(R.id.ll_feedback).performClick()
        // A company without the feature shows this toast and starts no screen.
        waitFor { ShadowToast.getTextOfLatestToast() == "该企业暂未开通此功能" }
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }

    @Test
    fun myFeedbackListsDetailAndContinuesTheConversation() {
        val list = Robolectric.buildActivity(FeedbackListActivity::class.java, Intent().putExtra("goodsOwner", owner)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerview)
        // Waits for both the single row and its laid-out view holder, since the row is clicked
        // next.
        waitFor { rows.adapter!!.itemCount == 1 && rows.findViewHolderForAdapterPosition(0) != null }
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("已回复", row.findViewById<TextView>(R.id.tv_status).text)
        row.findViewById<View>(R.id.tv_detail).performClick()

        // The detail screen is built from the intent that the row's detail tap started.
        val detail = Robolectric.buildActivity(FeedbackDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val replies = detail.findViewById<RecyclerView>(R.id.recyclerview)
        // Two conversation entries are shown before the new message is added.
        waitFor { replies.adapter!!.itemCount == 2 }
        assertEquals("过磅排队时间太长", detail.findViewById<TextView>(R.id.tv_content).text)
        detail.findViewById<View>(R.id.btn_continue_message).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_feedback_content).setText("今天还是要排两个小时")
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting from the dialog sends the message and finishes the detail screen.
        waitFor { detail.isFinishing }

        // The conversation grows from 2 entries to 3, with the driver's message last and typed
        // DRIVER.
        val conversation = server.state.list("feedbacks").first().array("conversation")
        assertEquals(3, conversation.size())
        assertEquals("今天还是要排两个小时", conversation.last().asJsonObject.str("content"))
        assertEquals("DRIVER", conversation.last().asJsonObject.str("type"))
    }

    @Test
    fun announcementsShowInTheBannerTheirPagesAndTheDialogOnceADay() {
        val page = ownerPage(owner)
        // Opening the page shows the announcement dialog without any tap.
        val notice = waitFor { ShadowDialog.getLatestDialog() }
        assertEquals("厂区内限速20公里", notice.findViewById<TextView>(R.id.tv_title).text)
        val banner = page.findViewById<TextBannerView>(R.id.tv_banner)
        assertEquals(2, banner.childCount) // the top ones
        // Tapping the banner starts a web page whose content is fetched and checked.
        banner.performClick()
        assertTrue(read(shadowOf(page).nextStartedActivity).contains("进厂车辆限速20公里/小时"))
        page.findViewById<View>(R.id.ll_announcement).performClick()
        assertTrue(read(shadowOf(page).nextStartedActivity).contains("如何预约装货"))

        // The same owner is opened again on the same day: the banner fills and about a second of
        // looper time passes, yet the dialog has still been shown only once.
        val again = ownerPage(owner)
        waitFor { again.findViewById<TextBannerView>(R.id.tv_banner).childCount == 2 }
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is CompanyNoticeDialog })
    }

    /** the H5 page a WebFullActivity was started with, as the stand-in serves it */
    private fun read(web: Intent) = URL(URI(web.getStringExtra("url")!!.replace(" ", "%20")).toASCIIString()).readText()

    private fun ownerPage(goodsOwner: GoodsOwner): Activity {
        val page = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goodsOwner", goodsOwner)).setup().get()
        // Waits until the page's view can be found, that is, until its layout is in place.
        waitFor { page.findViewById<View>(R.id.ll_feedback) }
        return page
    }

    /** answers the image picker the screen opened with new JPEG files */
    private fun pickImages(screen: Activity, vararg names: String) {
        // Writes 8×8 RGB JPEGs into the app's cache directory, so the paths point at real files.
        val paths = names.map { name ->
            File(RuntimeEnvironment.getApplication().cacheDir, name).apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", this) }.path
        }
        // Answers the activity the screen started last, taken to be the picker, with RESULT_OK and
        // the paths under ImageSelector's result key.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, ArrayList(paths)))
    }
}
