package scratch

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.amap.api.location.AMapLocation
import com.evbetor.driver.common.manager.LocationManager as AppLocation
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AmapProbeTest {
    @Test
    fun probe() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val got = arrayListOf<String>()
        AppLocation.startOneLocation(object : AppLocation.MapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation) { got.add("ok ${aMapLocation.latitude},${aMapLocation.longitude} ${aMapLocation.locationType}") }
            override fun onLocationError(error: String) { got.add("err $error") }
        })
        for (i in 0 until 100) {
            val l = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.63; longitude = 118.18; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos(); speed=1f; bearing=0f; altitude=10.0 }
            shadowOf(lm).simulateLocation(l)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            Thread.sleep(50)
            if (got.isNotEmpty()) break
        }
        println("PROBE " + got)
    }
}
