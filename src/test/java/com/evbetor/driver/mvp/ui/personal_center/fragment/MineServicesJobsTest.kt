/*
 * Robolectric tests that sign a driver into the test backend, open the Mine tab of the main
 * activity, tap its service rows and check where each one leads. They check the URL and served
 * text of the web screens, the order that the JavaScript bridge creates, the chat's file chooser,
 * and the carrier qualification flows that save certificates, vehicles and bank cards into the
 * backend state. Each test starts from the fragment view captured in openMineTab, follows each
 * started activity with next, and waits with await for network answers before reading
 * server.state. The carrier tests share the navigation in qualification and certificatesForm, and
 * certificatesForm needs the screen that qualification returns.
 */
package com.evbetor.driver.mvp.ui.personal_center.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.list
import backend.obj
import backend.str
import com.donkingliang.imageselector.utils.ImageSelector
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.CarrierAddBankCardActivity
import com.evbetor.driver.mvp.ui.activity.CarrierBankCardListActivity
import com.evbetor.driver.mvp.ui.activity.CarrierCertificatesActivity
import com.evbetor.driver.mvp.ui.activity.CarrierListActivity
import com.evbetor.driver.mvp.ui.activity.CarrierQualificationSubmitActivity
import com.evbetor.driver.mvp.ui.activity.CarrierTemplateDetailActivity
import com.evbetor.driver.mvp.ui.activity.CarrierVehicleFileActivity
import com.evbetor.driver.mvp.ui.activity.CarrierVehicleListActivity
import com.evbetor.driver.mvp.ui.activity.MainActivity
import com.evbetor.driver.mvp.ui.activity.NotificationActivity
import com.evbetor.driver.mvp.ui.activity.OnlineServiceActivity
import com.evbetor.driver.mvp.ui.activity.WebFullActivity
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.await
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.find
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.next
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.pick
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.pickPicture
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.row
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.shadow
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.tab
import com.evbetor.driver.mvp.ui.personal_center.fragment.MainTabs.text
import com.evbetor.driver.signIn
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The Mine tab's service rows: the H5 screens and the carriers' qualification archives. */
@RunWith(RobolectricTestRunner::class)
class MineServicesJobsTest {

    /**
     * Each test instance gets its own backend, reset to its seed data. Tests arrange data by
     * changing server.state directly.
     */
    private val server = BackendServer.start().apply { reset() }
    private lateinit var main: MainActivity
    private lateinit var mine: View

    @Before
    fun openMineTab() {
        // The driver is signed in before the tab opens, so the tab and the token property both see
        // the signed-in user.
        signIn(server)
        main = MainTabs.open(R.id.item_mine)
        // requireView throws if the fragment has no view, so a tab that failed to open fails here.
        mine = main.tab<MineFragment>().requireView()
    }

    /**
     * single() fails on zero or several WebViews, so each web screen must hold exactly one.
     */
    private fun web(activity: Activity) = MainTabs.all(activity.window.decorView).filterIsInstance<WebView>().single()

    /** what the stand-in serves at the address the web view loads */
    private fun page(url: String) = URL(url.replace(" ", "%20")).readText()

    /**
     * This is a getter, so it reads the current user's token each time rather than a copy taken at
     * construction.
     */
    private val token get() = UserManager.instance.user.access_token

    @Test
    fun theCallNoticePageOpensWithTheDriversTokenAndItsPaymentIsOrderedUnpaid() {
        mine.findViewById<View>(R.id.rl_call_notification).performClick()
        // next takes the activity that the click started, so later assertions run against that
        // screen.
        val notice = next(main, NotificationActivity::class.java)
        val web = shadow(web(notice))
        // Exact equality fixes the whole query: the Bearer prefix with its space, the service type
        // and the signed-in phone, in that order.
        assertEquals("${server.url}/driver/inform/index?token=Bearer $token&type=voiceNotice&phone=13800000001", web.lastLoadedUrl)
        // The page is fetched from the same URL the web view loaded, so this checks the backend's
        // rendering of the driver's notice status.
        assertTrue(page(web.lastLoadedUrl).contains("电话通知：已开通，剩余5次"))

        // the page hands the chosen package to the app, which orders it and pays through WeChat
        val bridge = web.getJavascriptInterface("qy")
        // The bridge method is called by reflection, the way the page's script would call it, with
        // the chosen package as a JSON string. isAccessible lets the call through even if the
        // method is not public.
        bridge.javaClass.getMethod("newPayData", String::class.java).apply { isAccessible = true }.invoke(bridge,
            """{"channel":"wechat","paymentCategory":"VOICE_20","offPrice":20.0,"payWay":"wechat","networkIP":"127.0.0.1","serviceId":"voiceNotice"}""")
        // The order number is stored after the backend answers on another thread, so the test
        // polls the activity's private field until it is set.
        await("ordered") { notice.javaClass.getDeclaredField("combineOrderNo").apply { isAccessible = true }.get(notice) != null }
        // single() also proves the bridge call created exactly one order.
        val order = server.state.list("payOrders").single()
        assertEquals("voiceNotice", order.str("serviceId"))
        assertEquals("UNPAID", order.str("status"))

        // WeChat's answer makes the page check the order
        EventBus.getDefault().post("checkPayStatus")
        MainTabs.idle()
        assertEquals("javascript:checkPayStatus('${order.str("combineOrderNo")}')", web.lastLoadedUrl)
    }

    @Test
    fun paymentRecordsOpenTheDriversHistoryPage() {
        // A seeded unpaid order gives the history page a row. Its number, service, amount and
        // status must come back in the page text below.
        server.state.getAsJsonArray("payOrders").add(JsonObject().apply {
            addProperty("combineOrderNo", "NO00000009"); addProperty("phone", "13800000001"); addProperty("serviceId", "smsNotice")
            addProperty("totalAmount", 10.0); addProperty("status", "UNPAID")
        })
        mine.findViewById<View>(R.id.rl_payment_record).performClick()
        val records = next(main, WebFullActivity::class.java)
        assertEquals("支付记录", records.intent.getStringExtra("title"))
        val url = shadow(web(records)).lastLoadedUrl
        // Unlike the notice page, only the token is appended, with no type or phone.
        assertEquals("${server.url}/driver/ncall/payHistory?token=Bearer $token", url)
        assertTrue(page(url).contains("NO00000009 smsNotice 10.0元 未支付"))
    }

    @Test
    fun onlineServiceOpensTheChatForTheDriverAndHandsItAPickedPicture() {
        mine.findViewById<View>(R.id.rl_online_service).performClick()
        val chat = next(main, OnlineServiceActivity::class.java)
        val url = shadow(web(chat)).lastLoadedUrl
        // The URL is passed as the failure message so a mismatch shows it. Both parameters embed
        // the signed-in driver's phone.
        assertTrue(url, url.contains("uid=u2_YOUR_VENDOR_ID_13800000001") && url.contains("customSource=王建国_13800000001_示例物流"))

        // This collects each value the chooser callback receives. The element is nullable because
        // the callback may deliver null.
        val picked = ArrayList<Array<Uri>?>()
        // The chrome client is called directly with an image-only open request, as a file input on
        // the page would, so the activity launches its image selector.
        web(chat).webChromeClient.onShowFileChooser(web(chat), ValueCallback { picked.add(it) }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): Intent? = null
        })
        // The selector's launch is taken from the queue so that its request intent can be answered
        // below.
        val selector = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(selector.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf("/sdcard/DCIM/a.jpg")))
        // single() proves the callback fired exactly once.
        assertEquals(listOf(Uri.parse("file:///sdcard/DCIM/a.jpg")), picked.single()!!.toList())
    }

    @Test
    fun theBackgroundRunningGuideOpensItsPage() {
        mine.findViewById<View>(R.id.rl_background_process).performClick()
        val guide = next(main, WebFullActivity::class.java)
        val url = shadow(web(guide)).lastLoadedUrl
        // The page URL ends in a bare "?", and the exact string is asserted.
        assertEquals("${server.url}/driver/serviveManual?", url)
        assertTrue(page(url).contains("设置后台运行"))
    }

    private fun qualification(): CarrierQualificationSubmitActivity {
        // The path is Mine, then the carrier list, then its only carrier, then the qualification
        // screen. The wait ensures the adapter has loaded that one row before it is tapped.
        mine.findViewById<View>(R.id.rl_file_submission).performClick()
        val carriers = next(main, CarrierListActivity::class.java)
        val rows = carriers.findViewById<RecyclerView>(R.id.recyclerview)
        await("carriers") { rows.adapter!!.itemCount == 1 }
        row(rows, 0).performClick()
        return next(carriers, CarrierQualificationSubmitActivity::class.java)
    }

    /** 我的证件 of the carrier, once its template has loaded */
    private fun certificatesForm(submit: CarrierQualificationSubmitActivity): CarrierTemplateDetailActivity {
        // The certificates entry must be shown for this carrier before it is tapped.
        assertEquals(View.VISIBLE, submit.findViewById<View>(R.id.ll_certificates).visibility)
        submit.findViewById<View>(R.id.ll_certificates).performClick()
        val certificates = next(submit, CarrierCertificatesActivity::class.java)
        // The next button checks the audit status with the backend and finishes this screen as it
        // moves on. Waiting on isFinishing makes the template screen available to next.
        certificates.findViewById<View>(R.id.btn_next).performClick()
        await("audit status checked") { certificates.isFinishing }
        val form = next(certificates, CarrierTemplateDetailActivity::class.java)
        // Eight rows mark the loaded template. The row indexes used by the tests (3, 4, 6, 7)
        // depend on this layout.
        await("template") { form.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 8 }
        return form
    }

    @Test
    fun carrierCertificatesAreCheckedFilledInThroughTheRowsSavedAndReadBack() {
        // the driver has given this carrier nothing yet
        val submit = qualification()
        val form = certificatesForm(submit)
        val rows = form.findViewById<RecyclerView>(R.id.recyclerview)
        // Row 3 opens a date picker. pick(2035, 1, 1) selects the date saved as idValidity
        // "2035-01-01".
        row(rows, 3).findViewById<View>(R.id.tv_value).performClick(); pick(2035, 1, 1)
        // The picture upload finishes asynchronously, and row 4's delete icon turning visible
        // marks it done.
        pickPicture(form, R.id.iv_img)
        await("picture") { row(rows, 4).findViewById<View>(R.id.iv_delete).visibility == View.VISIBLE }
        // Option 0 of row 6's picker is saved as licenseClass "A2" and later displayed as "A2
        // 牵引车".
        row(rows, 6).findViewById<View>(R.id.tv_value).performClick(); pick(0)
        row(rows, 7).findViewById<EditText>(R.id.et_content).setText("110101199001011237")

        form.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting finishes the form once saved. The archive is then found by this carrier's
        // receiver code, since other archives may exist.
        await("saved") { form.isFinishing }
        val saved = server.state.list("driverArchives").single { it.str("receiver") == "91110105MA01ABCD2X" }
        // No row here types the name, so the saved driverName shows the form was prefilled.
        assertEquals(listOf("王建国", "2035-01-01"), listOf("driverName", "idValidity").map { saved.getAsJsonObject("idCardInfo").str(it) })
        val photo = saved.getAsJsonObject("idCardInfo").str("idPersonPic")!!
        // The key must carry the record prefix and exist in the backend's object store, which
        // proves the picture was uploaded before the save.
        assertTrue(photo, photo.startsWith("pub_company/record/") && server.state.obj("ossObjects").has(photo))
        assertEquals("A2", saved.getAsJsonObject("driverLicenseInfo").str("licenseClass"))

        // the stored choice, not the template's default
        val again = certificatesForm(submit).findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(find(row(again, 6)) { it is TextView && it.text == "A2 牵引车" } != null)
    }

    @Test
    fun aVehicleGivenToTheCarrierIsCheckedFilledFromMyVehicleAndSaved() {
        val submit = qualification()
        submit.findViewById<View>(R.id.ll_vehicle).performClick()
        val vehicles = next(submit, CarrierVehicleListActivity::class.java)
        // Row 0 of the vehicle list holds the add entry that starts a new vehicle file.
        row(vehicles.findViewById(R.id.recyclerview), 0).findViewById<View>(R.id.rl_add).performClick()
        val file = next(vehicles, CarrierVehicleFileActivity::class.java)
        file.findViewById<EditText>(R.id.et_plate_num).setText("京A12345")
        // pick(0) takes the first plate colour, and the next line takes the first plate type.
        file.findViewById<View>(R.id.tv_plate_color).performClick(); pick(0)
        file.findViewById<View>(R.id.tv_plate_type).performClick(); pick(0)
        file.findViewById<View>(R.id.btn_next).performClick()
        // As with the certificates, the audit check finishes this screen before the template
        // opens.
        await("audit status checked") { file.isFinishing }
        val form = next(file, CarrierTemplateDetailActivity::class.java)
        // Submitting the three-row template without edits still saves the VIN asserted below, so
        // the template arrives prefilled from the driver's vehicle.
        await("template") { form.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount == 3 }
        form.findViewById<View>(R.id.btn_submit).performClick()
        await("saved") { form.isFinishing }

        val saved = server.state.list("carArchives").single()
        assertEquals("91110105MA01ABCD2X", saved.str("receiver"))
        assertEquals("京A12345", saved.str("carNo"))
        assertEquals("LFV2A21K8A3000007", saved.getAsJsonObject("drivingLicense").str("vehicleIdentificationNo"))
        submit.findViewById<View>(R.id.ll_vehicle).performClick()
        val listed = next(submit, CarrierVehicleListActivity::class.java).findViewById<RecyclerView>(R.id.recyclerview)
        // Two rows means the add entry plus the newly saved vehicle.
        await("listed") { listed.adapter!!.itemCount == 2 }
    }

    @Test
    fun carrierBankCardsAreAddedListedAndUnbound() {
        val submit = qualification()
        submit.findViewById<View>(R.id.ll_bank_card).performClick()
        val cards = next(submit, CarrierBankCardListActivity::class.java)
        val rows = cards.findViewById<RecyclerView>(R.id.recyclerview)
        row(rows, 0).findViewById<View>(R.id.rl_add).performClick()
        // The request is peeked before next consumes it, so it can later be answered with a
        // result.
        val request = shadowOf(cards).peekNextStartedActivityForResult().intent
        val add = next(cards, CarrierAddBankCardActivity::class.java)
        add.findViewById<EditText>(R.id.tv_bank_card_name).setText("中国建设银行")
        add.findViewById<EditText>(R.id.tv_bank_card_number).setText("6217000010001234567")
        add.findViewById<EditText>(R.id.tv_open_account).setText("北京朝阳支行")
        add.findViewById<View>(R.id.btn_submit).performClick()
        await("added") { add.isFinishing }
        // The card is stored under this carrier's receiver code.
        assertEquals("91110105MA01ABCD2X", server.state.list("bankCards").single().str("receiver"))

        // The list refreshes only when it gets a result, so the add screen's OK result is replayed
        // on it.
        shadowOf(cards).receiveResult(request, Activity.RESULT_OK, null)
        await("listed") { rows.adapter!!.itemCount == 2 }
        assertEquals("6217000010001234567", text(row(rows, 1), R.id.tv_bank_card_number))
        // The close icon asks for confirmation in a dialog, and tv_submit confirms it.
        row(rows, 1).findViewById<View>(R.id.item_three_text_iv_close).performClick()
        MainTabs.dialog().findViewById<View>(R.id.tv_submit).performClick()
        await("unbound") { rows.adapter!!.itemCount == 1 }
        // Unbinding removes the card from the backend, which leaves an empty array.
        assertEquals(JsonArray(), server.state.getAsJsonArray("bankCards"))
    }
}
