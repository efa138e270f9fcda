/*
 * Small Kotlin helpers: a lazy-initialization check on property references, a run-if-not-blank
 * helper, an installed-package query, and child-count checks on ViewGroup.
 */
package com.brabevel.yesdk.utils

import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup

import kotlin.Lazy
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

val <T> KProperty0<T>.isInitialized: Boolean
    get() {
        // Only a Lazy delegate can be uninitialized; anything else counts as initialized
        isAccessible = true
        return (getDelegate() as? Lazy<*>)?.isInitialized() ?: true
    }

/**
 * The same check in call form.
 */
@JvmName("isInitializedCall")
fun KProperty0<*>.isInitialized(): Boolean = isInitialized

/**
 * 非空白时才执行block，否则返回null
 */
inline fun <R> String.notBlank(block: (String) -> R): R? {
    return if (this.isBlank()) null else block(this)
}


/**
 * getApplicationInfo throws when the package is unknown, and the catch turns that, or any other
 * throwable, into false. GET_UNINSTALLED_PACKAGES also matches apps that were removed with their
 * data kept.
 */
fun isAppInstalled(context: Context, packageName: String) = try {
    context.packageManager.getApplicationInfo(
        packageName,
        PackageManager.GET_UNINSTALLED_PACKAGES
    )
    true
} catch (t: Throwable) {
    t.printStackTrace()
    false
}

fun ViewGroup.isNotEmpty(): Boolean {
    return childCount != 0
}

fun ViewGroup.isEmpty(): Boolean {
    return childCount == 0
}
