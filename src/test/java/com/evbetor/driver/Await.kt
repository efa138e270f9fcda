package com.evbetor.driver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Runs the main looper while the network threads answer, until [value] gives something (not null, not false); at most [seconds]. */
fun <T : Any> await(seconds: Int = 10, value: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.takeIf { it != false }?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Runs the main looper 100 ms at a time (its clock moving on) while the network threads answer, until [value] gives something (not null, not false); at most 200 rounds. */
fun <T> waitFor(value: () -> T?): T {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        value()?.takeUnless { it == false }?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** The next screen of class [screen] that the app started, skipping others started before it. */
fun started(screen: Class<out Activity>): Intent = await {
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .firstOrNull { it.component?.className == screen.name }
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** confirms the dialog now showing (THDialog's submit) */
fun confirmDialog() {
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_submit).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
