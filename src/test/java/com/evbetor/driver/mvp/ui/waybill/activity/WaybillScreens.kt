package com.evbetor.driver.mvp.ui.waybill.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.BackendServer
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.UploadImgActivity
import com.evbetor.driver.signIn
import com.evbetor.driver.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URI
import java.net.URL
import java.time.Duration

/** Opens waybills as the list's "查看" does, and acts on the screens the way a driver would. */
open class WaybillScreens {

    val server = BackendServer.start().apply { reset(); signIn(this) }

    init {
        // FileProvider keeps the roots of the first test's files folder; each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** the list row of waybill [no], as WaybillAdapter hands it to the detail screen */
    fun row(no: String): Waybill = Gson().fromJson(bill(no), Waybill::class.java)

    private val screens = mutableListOf<ActivityController<*>>()

    /** the screens a test opened are left when it ends: their polling, timers and bus subscriptions stop before the next test */
    @After
    fun closeScreens() = screens.reversed().forEach { runCatching { it.get().finish(); it.pause().stop().destroy() } }

    /** WaybillDetailsActivity for waybill [no], once its detail has loaded */
    fun openWaybill(no: String): Activity {
        val intent = Intent().putExtra("waybill", row(no))
        val activity = open(WaybillDetailsActivity::class.java, intent)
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
        val root = layOut(activity)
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

    /** the screen's view tree, its lists laid out whole */
    fun layOut(activity: Activity): View = activity.window.decorView.also { root ->
        views(root).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { list ->
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.top + 20000)
        }
    }

    /** touches the header column button showing [text], as a finger does: those buttons act on the touch itself */
    fun touch(activity: Activity, text: String) {
        views(layOut(activity)).filter { it is TextView && it.isShown && it.text.toString() == text }
            .firstNotNullOf { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.id == R.id.column_rl_button } }
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** taps the waybill screen's bottom button showing [text] */
    fun tapBottom(activity: Activity, text: String) =
        click(views(layOut(activity)).first { it.id == R.id.bottom_btn_menu && (it as TextView).text.toString() == text })

    /** taps the view with [id] in the template row showing [text] */
    fun tapInRow(activity: Activity, text: String, id: Int) =
        click(generateSequence<View>(find(activity, text)) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(id) })

    /** types [text] into the ([nth]) form row titled [title]; the row takes it once the input settles */
    fun type(activity: Activity, title: String, text: String, nth: Int = 0) {
        val row = views(layOut(activity)).filter { it is TextView && it.isShown && it.text.toString() == title }[nth]
        generateSequence(row) { it.parent as? View }.firstNotNullOf { it.findViewById<EditText>(R.id.et_content) }.setText(text)
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** opens the waybill screen's tab [i] */
    fun tab(activity: Activity, i: Int) {
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(i, false)
        layOut(activity)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** the address the shown web view of [activity] loaded */
    fun loaded(activity: Activity): String = views(layOut(activity)).first { it.id == R.id.web_view_parent && it.isShown }
        .let { shadowOf(((it as ViewGroup).getChildAt(0) as com.tencent.smtt.sdk.WebView).view as WebView).lastLoadedUrl }

    /** what the stand-in serves at [url] */
    fun page(url: String) = URL(URI(url.replace(" ", "%20")).toASCIIString()).readText()

    /** whether a view with [id] is shown */
    fun shows(activity: Activity, id: Int) = views(layOut(activity)).any { it.id == id && it.isShown }

    /** taps the first shown view with [id] */
    fun tapId(activity: Activity, id: Int) = click(views(layOut(activity)).first { it.id == id && it.isShown })

    /** the screen [from] started, running */
    fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == type.name) { "started ${intent?.component?.className}, not ${type.simpleName}" }
        return open(type, intent)
    }

    /** the screen [type] that [from] starts once an answer arrives, running */
    fun <T : Activity> awaitStarted(from: Activity, type: Class<T>): T = open(type, awaitIntent(from) { it.component?.className == type.name })

    /** the next intent [from] starts that [match]es, once an answer arrives, skipping others started before it */
    private fun awaitIntent(from: Activity, match: (Intent) -> Boolean): Intent {
        var intent: Intent? = null
        waitUntil { intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull(match); intent != null }
        return intent!!
    }

    /** runs screen [type] as [intent] starts it; it is left when the test ends */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()

    /** the camera [screen] opened writes a photo where it was asked to, and answers OK */
    fun shoot(screen: Activity) {
        val request = shadowOf(screen).nextStartedActivityForResult
        check(request.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) { "no camera opened" }
        val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!   // FileProvider's external_files root
        File(screen.getExternalFilesDir("")!!, uri.path!!.substringAfter("/external_files/")).outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(70, 110, 160)) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent())
    }

    /** the photo preview [screen] opened: the driver takes the stamped photo, and it goes back */
    fun preview(screen: Activity) {
        val request = shadowOf(screen).nextStartedActivityForResult
        val preview = open(UploadImgActivity::class.java, request.intent)
        waitUntil { tapId(preview, R.id.btn_upload); preview.isFinishing }
        shadowOf(screen).receiveResult(request.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
    }

    /** WeChat is installed, signed as the WeChat SDK expects: the SDK hands pay requests to it */
    fun weChatInstalled() = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        signatures = arrayOf(Signature(WECHAT_CERTIFICATE))
        applicationInfo = ApplicationInfo().apply {
            packageName = "com.tencent.mm"
            metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet.PayUI") }
        }
    })

    /** the pay request the WeChat SDK handed to WeChat from [screen] */
    fun weChatPayRequest(screen: Activity): PayReq {
        return PayReq().apply { fromBundle(awaitIntent(screen) { it.component?.packageName == "com.tencent.mm" }.extras) }
    }

    /** WeChat answers the pay request through the app's WXPayEntryActivity, as WeChat does */
    fun weChatAnswers(errCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        val answer = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; content = "weixin://sendresp"; bundle = answer
        })
        open(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    /** taps the view with [id] in the dialog on top */
    fun tapDialogId(id: Int) = click(ShadowDialog.getLatestDialog().window!!.decorView.findViewById(id))

    /** the texts of the dialog on top */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.let { d: Dialog -> texts(d.window!!.decorView) }.orEmpty()

    /** taps [text] in the dialog on top */
    fun tapDialog(text: String) {
        val d = ShadowDialog.getLatestDialog()
        click(views(d.window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == text })
    }

    companion object {
        /** the certificate of WeChat's package, as the WeChat SDK checks it */
        const val WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836" +
            "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c" +
            "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603" +
            "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365" +
            "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433" +
            "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713" +
            "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043" +
            "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263" +
            "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a" +
            "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6" +
            "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba" +
            "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302" +
            "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458" +
            "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9" +
            "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914" +
            "99"
    }

    fun bill(no: String) = server.state.getAsJsonArray("waybills").map { it.asJsonObject }.first { it.get("transBillNo").asString == no }
}
