package com.evbetor.driver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.mvp.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start (README): the launcher of the manifest under Robolectric, with the stand-in servers on
 * this machine; follows the screens it opens and prints each one's class and visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        /** before the application starts, so its SDKs already talk to the stand-ins */
        @BeforeClass
        @JvmStatic
        fun servers() {
            BackendServer.start().reset()
        }
    }

    @Test
    fun aNewUserEndsOnTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        UserManager.instance.upDateUser(User()) // a new user: nothing saved (the sandbox keeps an earlier test's user in memory)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
                .setup().get()
            var next: Intent? = null
            // a screen may move on after a while (the splash ad's answers and its time): the clock and the
            // network threads run together, up to 30 s
            for (tenth in 1..300) {
                // the app's next screen (not a system page it opens)
                next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }
                if (next != null || !screen.isFinishing && tenth > 150) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(100)
            }
            println("== ${screen.javaClass.name}")
            texts(screen.window.decorView).forEach { println("   $it") }
            intent = next
        }
        assertEquals(LoginActivity::class.java, screen!!.javaClass)
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString(), view.hint?.toString().orEmpty()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
