package com.brabevel.yesdk.base.utils

/**
 * Checks of what the host app passes in. The two-argument forms stop the call with the message;
 * the one-argument form only reports, because the ad still goes on.
 */
object EffectiveConfirm {

    fun confirm(condition: Boolean, msg: String) {
        if (!condition) throw IllegalStateException(msg)
    }

    fun confirm(value: String?, msg: String) {
        if (value.isNullOrBlank()) throw IllegalArgumentException(msg)
    }

    fun confirm(msg: String) {
        BaseLogger.e(msg)
    }
}
