/*
 * Drives the app's background work against the test backend and the LBS server, with the seed
 * driver signed in before each test. Each test builds the component that owns a job: MainActivity
 * and the upload service for location frames, the foreground location service, the push receiver
 * through broadcasts, OssManager, or WaybillDetailsActivity. It then advances the main looper and
 * waits on what the servers recorded. The backend is reset when each test instance is created.
 * EventBus, the LBS server and SpUtil outlive a single test, so tests clear or unregister what
 * they touch.
 */
package com.evbetor.driver.common

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import backend.array
import backend.obj
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.SpUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.location.LocationForcegroundService
import com.evbetor.driver.common.location.UploadLocationService
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.FeedbackListActivity
import com.evbetor.driver.mvp.ui.activity.LoginActivity
import com.evbetor.driver.mvp.ui.activity.MainActivity
import com.evbetor.driver.mvp.ui.waybill.activity.WaybillDetailsActivity
import com.evbetor.driver.signIn
import com.evbetor.driver.waitFor
import com.google.gson.JsonObject
import cn.jpush.android.service.JPushMessageReceiver
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.LbsServer

/** The jobs no screen starts directly: location upload, push, forced logout, OSS token, waybill polling. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from freshly reset backend
     * state.
     */
    private val server = BackendServer.start().apply { reset() }
    /**
     * A getter, because Robolectric gives each test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test runs with the seed driver saved in UserManager, whose token the jobs' requests
     * use.
     */
    @Before
    fun signedIn() {
        signIn(server)
    }

    @Test
    fun locationFramesReachTheReceiverAndResumeAfterItDropsTheLink() {
        // Positions are cleared because the LBS server outlives single tests, and an old entry
        // would satisfy the wait below at once.
        val lbs = LbsServer.start().apply { positions.clear() }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val service = Robolectric.buildService(UploadLocationService::class.java).create()
        val before = lbs.connections.get()
        // Waits until the upload service opens exactly one new link; before is kept so the
        // reconnect can be counted later.
        waitFor { lbs.connections.get() == before + 1 }
        // Reads MainActivity's private listener by reflection, so fixes can be fed in directly
        // instead of through the map SDK.
        val listener = MainActivity::class.java.getDeclaredField("locationListener").apply { isAccessible = true }.get(main) as AMapLocationListener
        val located = { latitude: Double -> AMapLocation("gps").apply { this.latitude = latitude; longitude = 117.0; speed = 12.5f; bearing = 90f } }

        listener.onLocationChanged(located(36.65))
        val position = waitFor { lbs.positions["13800000001"] }
        // The frame carries the speed scaled from the fix: 12.5 set here arrives as 45 (times
        // 3.6), while bearing 90 arrives unchanged.
        assertEquals(45 to 90, position.speed to position.bearing)
        assertEquals(36.65, position.latitude, 0.01)

        lbs.drop()
        // Feeds a new fix on every round, since a frame sent while the link is down never arrives;
        // the loop ends once 37.5 is recorded after the reconnect.
        waitFor { listener.onLocationChanged(located(37.5)); Math.abs(lbs.positions["13800000001"]!!.latitude - 37.5) < 0.01 }
        // before + 2 means exactly one reconnect after the drop.
        assertEquals(before + 2, lbs.connections.get())
        service.destroy()
        controller.pause().stop().destroy()
    }

    @Test
    fun backgroundLocationKeepsAForegroundNotification() {
        val controller = locating()
        val main = controller.get()
        // Takes the services MainActivity started until it reaches the foreground location one;
        // first throws if none was started.
        val started = generateSequence { shadowOf(main).nextStartedService }.first { it.component?.className == LocationForcegroundService::class.java.name }
        val service = Robolectric.buildService(LocationForcegroundService::class.java, started).create().startCommand(0, 1)
        // The notification is read after startCommand, once the service has handled its start
        // intent.
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("正在后台定位", shadowOf(notification).contentText)
        service.destroy()
        // Destroying the service must also take it out of the foreground state.
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        controller.pause().stop().destroy()
    }

    @Test
    fun aPushShowsItsNotificationPlaysItsSoundRefreshesHomeAndOpensTheApp() {
        val sound = "android.resource://${app.packageName}/${R.raw.call}"
        // ShadowMediaPlayer only accepts data sources registered with media info, so the call
        // sound gets an entry of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(sound)), ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = ArrayList<MediaPlayer>()
        // Collects every player the app creates, so the played sound can be checked after the
        // push.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val events = Events().also { EventBus.getDefault().register(it) }
        // A live activity that acts as the top screen the notification must reopen.
        val top = screen()

        push("您有一条新的运单", """{"sound":"call.wav","pushMessageType":"NOTICE"}""")
        // single() requires that exactly one notification was posted.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("您有一条新的运单", shadowOf(shown).contentText)
        // The "call.wav" sound named in the extras must play the raw call resource.
        assertTrue(players.any { shadowOf(it).dataSource == DataSource.toDataSource(app, android.net.Uri.parse(sound)) })
        // The push posts exactly one refresh event to EventBus.
        assertEquals(listOf("refreshWaybillHome"), events.got)

        shown.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the notification starts the class of the top screen, not a fixed launcher
        // screen.
        assertEquals(top.javaClass.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Opening the app posts one more event; its value is not checked here.
        assertEquals(2, events.got.size)
        // EventBus's default bus is shared by the whole process, so the subscriber is removed.
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun aRunningPushShowsTheQueueOnTheTopScreen() {
        screen()
        // The RUNNING type shows the queue dialog; its message joins the alert and templateParam
        // with a line break.
        push("您已进入排队", """{"pushMessageType":"RUNNING","templateParam":"前方还有3辆车"}""")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("排队信息", dialog.findViewById<TextView>(R.id.tv_message_title).text)
        assertEquals("您已进入排队\n前方还有3辆车", dialog.findViewById<TextView>(R.id.tv_message).text)
    }

    @Test
    fun aForcedLogoutClearsTheUserAndOpensLogin() {
        screen()
        // Clears earlier starts, so only the start made by the logout receiver is counted.
        shadowOf(app).clearNextStartedActivities()
        app.sendBroadcast(Intent("com.evbetor.driver.UserInfoExpiredReceiver").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(UserManager.getInstance().user.access_token)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(LoginActivity::class.java.name), started)
    }

    @Test
    fun theOssTokenIsKeptHalfAnHourThenFetchedAgain() {
        val screen = screen()
        // Counts the STS tokens the backend handed out; 0 when none was ever requested.
        val tokens = { server.state.get("stsTokens")?.asJsonArray?.size() ?: 0 }
        // Two inits in a row must reuse the first token.
        repeat(2) { initOss(screen) }
        assertEquals(1, tokens())
        // Moves the saved fetch time 31 minutes back, past the half hour, so the next init must
        // fetch again.
        SpUtil.put("OSS_CurrentTime", System.currentTimeMillis() - 31 * 60 * 1000)
        initOss(screen)
        assertEquals(2, tokens())
    }

    @Test
    fun waybillStatusIsPolledWhileItsScreenLives() {
        server.state.array("waybills").add(JsonObject().apply { addProperty("transBillNo", "YD0001"); addProperty("gmtModified", "2024-05-05 10:00:00") })
        // The number of status polls the backend counted for this bill; 0 before the first.
        val polls = { server.state.obj("polls").get("YD0001")?.asInt ?: 0 }
        val screen = Robolectric.buildActivity(WaybillDetailsActivity::class.java,
            Intent().putExtra("waybill", Waybill(transBillNo = "YD0001", offlineBill = true))).setup()
        // Each 8 s of looper clock must give exactly one more poll: 1 after the first round, 2
        // after the second.
        repeat(2) { n ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
            waitFor<Boolean> { polls() == n + 1 }
        }
        // After the screen is destroyed, 20 more seconds of clock and a real pause must add no
        // poll.
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        Thread.sleep(500)
        assertEquals(2, polls())
    }

    /**
     * EventBus subscriber that records each String event in order of delivery.
     */
    class Events {
        val got = ArrayList<String>()

        @Subscribe
        fun on(event: String) {
            got += event
        }
    }

    /** MainActivity with location granted, after the GPS registration asked it to locate */
    private fun locating(): ActivityController<MainActivity> {
        // Grants the coarse, fine and background location permissions before uploadGps asks
        // MainActivity to locate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().uploadGps()
        // Runs what uploadGps posted, so the foreground service start is recorded before the
        // controller is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * FeedbackListActivity with an owner extra serves only as a live screen on top.
     */
    private fun screen(): Activity =
        Robolectric.buildActivity(FeedbackListActivity::class.java, Intent().putExtra("goodsOwner", GoodsOwner(null, "鲁北化工有限公司", "91370100MA3CQ0001X"))).setup().get()

    /** what the push service hands the app's receiver when a notification arrives */
    private fun push(alert: String, extras: String) {
        // The same action and extras the push SDK hands the app's receiver when a notification
        // arrives.
        app.sendBroadcast(Intent(JPushMessageReceiver.ACTION_NOTIFICATION_RECEIVED).setPackage(app.packageName)
            .putExtra(JPushMessageReceiver.EXTRA_ALERT, alert).putExtra(JPushMessageReceiver.EXTRA_EXTRA, extras))
        // The receiver runs on the main looper, so the push has been handled once idle returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun initOss(screen: Activity) {
        var done = false
        // Success sets done, which waitFor polls; onFail turns a failed init into a test failure.
        OssManager.getInstance().initOssClient(screen, object : OssManager.OssInitCallback {
            override fun onSuccess() { done = true }

            override fun onFail(msg: String) = throw AssertionError(msg)
        })
        waitFor { done }
    }
}
