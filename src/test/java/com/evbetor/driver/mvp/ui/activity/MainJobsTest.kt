package com.evbetor.driver.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import backend.BackendServer
import backend.list
import backend.obj
import backend.str
import com.evbetor.driver.R
import com.evbetor.driver.await
import com.evbetor.driver.common.location.UploadLocationService
import com.evbetor.driver.mvp.ui.dialog.VersionUpdateDialog
import com.evbetor.driver.signIn
import com.evbetor.driver.text
import com.evbetor.driver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import standin.LbsServer
import java.io.File
import java.time.Duration

/** What the main screen does when it opens: push, version, unread badge, GPS registration and location frames; the app update. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {

    private val server = BackendServer.start().apply { reset() }
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theMainScreenRegistersPushShowsUnreadRegistersGpsAndSendsLocationFrames() {
        val lbs = LbsServer.start().apply { frames.clear() }
        // AMap keeps the clock times of the JVM's earlier fixes and takes no new one until the clock has passed them
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.nanoTime() / 100_000))
        signIn(server)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the system runs the upload service the screen starts
        val upload = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == UploadLocationService::class.java.name }
        Robolectric.buildService(UploadLocationService::class.java, upload).create()

        val registration = await { server.state.list("registrations").firstOrNull { it.str("userId") == "D0001" } }
        assertEquals("ANDROID", registration.str("deviceType"))
        assertEquals("1", await { main.text(R.id.tv_un_read_num).takeIf { main.findViewById<View>(R.id.tv_un_read_num).isShown } })
        val common = server.state.list("vehicles").single { it.str("owner") == "13800000001" && it.get("inCommonUse").asBoolean }.str("carNo")
        val gps = await { server.state.list("gpsDevices").firstOrNull() }
        assertEquals(listOf(common, "13800000001", "94"), listOf(gps.str("carNo"), gps.str("imei"), gps.str("deviceTypeId")))
        assertEquals(null, ShadowDialog.getLatestDialog()) // the version is the latest: no update dialog before the GPS registration

        // a GPS fix each second (WGS-84); AMap hands the app GCJ-02 and the app sends WGS-84 again
        val frame = await(40) {
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 39.915; longitude = 116.404; speed = 12.5f; bearing = 90f; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(100)
            lbs.frames.lastOrNull { it.startsWith("*GPSBD,13800000001,1,") }
        }.removeSurrounding("*", "#").split(',')
        assertEquals(listOf("45", "90", "99", "0"), frame.subList(6, 10))
        assertEquals(39.915, frame[4].toDouble(), 1e-4)
        assertEquals(116.404, frame[5].toDouble(), 1e-4)

        // back from the permission settings the screen starts locating again, and the earlier client stops
        val first = shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).toList()
        shadowOf(main).callOnActivityResult(1025, Activity.RESULT_OK, null)
        waitFor { shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).any { it !in first } }
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun aNewerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() {
        signIn(server)
        server.state.obj("version").apply {
            addProperty("versionCode", "2.4.0"); addProperty("updateContent", "新增运单提醒"); addProperty("appUrl", "/download/driver-2.4.0.apk")
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // found among the shown dialogs: a late answer to an earlier test's screen may show one after it
        val dialog = await { ShadowDialog.getShownDialogs().filterIsInstance<VersionUpdateDialog>().lastOrNull() }
        assertEquals("V2.4.0", dialog.findViewById<android.widget.TextView>(R.id.tv_version_num).text.toString())
        assertEquals("新增运单提醒", dialog.findViewById<android.widget.TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.btn_update).performClick()

        val install = await { generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.evbetor.driver.fileProvider", install.data!!.authority)
        // the file the uri names, in the app's download folder, holds what the server sent
        assertEquals("/external_files/download/", install.data!!.path!!.substringBeforeLast('/') + "/")
        assertEquals("stand-in package /download/driver-2.4.0.apk", File(app.getExternalFilesDir("")!!, "download/${install.data!!.lastPathSegment}").readText())
        assertEquals("立即安装", dialog.findViewById<android.widget.TextView>(R.id.btn_update).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_not).visibility)   // an optional update can still be skipped
    }
}
