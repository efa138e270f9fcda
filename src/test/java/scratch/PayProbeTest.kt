package scratch

import android.app.Activity
import android.os.Looper
import com.alipay.sdk.app.PayTask
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayProbeTest {
    @Test
    fun probe() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        var result: Any? = null
        Thread { result = try { PayTask(a).payV2("app_id=2021000000000001&biz_content=%7B%22out_trade_no%22%3A%22P1%22%7D&method=alipay.trade.app.pay&sign=abc", true) } catch (e: Throwable) { "EX $e" } }.start()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
            val started = shadowOf(a).peekNextStartedActivity() ?: shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity()
            if (started != null || result != null) { println("PROBE started $started ${started?.extras?.keySet()?.map { it + "=" + started.extras!!.get(it) }} result $result"); break }
        }
        println("PROBE end result $result")
    }
}
