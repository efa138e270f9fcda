/*
 * Robolectric tests of the splash ad flow against a local AdServer. setUp starts the server,
 * points the SDK at it through the driver.server system property, initialises the SDK and waits
 * until its ids are saved. Each test loads a splash into a fresh container, records every listener
 * callback as a string in events, and pumps the main looper through await until the expected event
 * arrives. The server's requests and its splashPlatform answer let the tests check what the SDK
 * sent and how it reacts to each platform.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brabevel.yesdk.R
import com.brabevel.yesdk.YOUEAdSdk
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.comm.core.view.YYSplashView
import com.brabevel.yesdk.listener.SplashListener
import com.brabevel.yesdk.utils.UESpUtils
import org.junit.After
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
import org.robolectric.annotation.Config
import standin.AdServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashAdTest {
    private lateinit var server: AdServer
    private val events = mutableListOf<String>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AdServer.start(0)
        // The URL is built from the port the server reports, so the SDK's requests reach this
        // test's server.
        System.setProperty("driver.server", "http://127.0.0.1:${server.port}")
        YOUEAdSdk.initSDK(app, YOUEAdManager.Builder().appId("app-1").appName("driver").build())
        // loadSplash needs both ids in preferences, so tests start only after initSDK's answers
        // have been run on the main looper and saved.
        await { UESpUtils.getString(app, "yy_d_id") != null && UESpUtils.getString(app, "csj_id") != null }
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared so the next test's setUp sets the property for its own server.
        System.clearProperty("driver.server")
    }

    @Test
    fun splashShowsTheOwnPlatformsAdAndEndsOnSkip() {
        val container = loadSplash()
        await { "show" in events }

        // The SDK adds its splash view as the container's first child.
        val splash = container.getChildAt(0) as YYSplashView
        assertNotNull(splash.findViewById<ImageView>(R.id.yy_iv_splash).drawable)
        // The skip must give exactly a cancel after the show, with no click or timeout in between.
        splash.findViewById<TextView>(R.id.yy_tv_skip).performClick()
        assertEquals(listOf("show", "canceled"), events)
        // the server's answer is kept for the next launch
        assertEquals(6, UESpUtils.getInt(app, "splash_last_platform"))
    }

    @Test
    fun aFailingCachedPlatformIsReplacedByTheServersNextAnswerAtOnce() {
        // Platform 4 and a slot id are stored before loading; the test expects one show with no
        // error, and an opening request that reports the stored platform as last_platform "4".
        UESpUtils.saveInt(app, "splash_last_platform", 4)
        UESpUtils.saveString(app, "baidu_splash_id", "bd-slot")

        loadSplash()
        await { "show" in events }

        assertEquals(listOf("show"), events)
        assertTrue(server.requests.any { it.first == "ad/api/opening" && it.second["last_platform"] == "4" })
    }

    @Test
    fun aPlatformThisSdkDoesNotKnowIsNotKeptSoTheNextLaunchShowsAnAd() {
        server.splashPlatform = 12
        loadSplash()
        // Waits for any event, since an error also ends this load; the assertion then demands a
        // single event that starts with "error".
        await { events.isNotEmpty() }
        assertTrue(events.single(), events.single().startsWith("error"))

        // Cleared so only the second load's events are checked; that load, answered with platform
        // 6, must reach a show.
        events.clear()
        server.splashPlatform = 6
        loadSplash()
        await { "show" in events }
    }

    private fun loadSplash(): FrameLayout {
        // the splash starts only once its window is shown, which Robolectric marks on request
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        // setup() takes the activity through create, start and resume, so its window exists before
        // the splash is attached.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val placement = AdPlacement.Builder().setAdId("slot-1").setTimeOut(3500)
            .setSplashClickType(2).openShake(false).build()
        SplashAd().setSplashConfig(activity, placement).loadSplashAd(container, object : SplashListener {
            override fun onError(code: Int?, msg: String?) { events += "error $code $msg" }
            override fun onTimeOut() { events += "timeout" }
            override fun onAdShow() { events += "show" }
            override fun onAdCanceled() { events += "canceled" }
            override fun onAdClicked() { events += "clicked" }
        })
        return container
    }

    /** Lets the main looper run the answers the SDK's network threads post, until cond holds. */
    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out; events: $events, requests: ${server.requests}" }
            // idle runs the tasks already posted to the main looper; the sleep gives the SDK's
            // network threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
