/*
 * Callback for a stream ad; only failures are reported, with optional code and message.
 */
package com.brabevel.yesdk.listener

interface StreamAdListener {
    fun onError(code: Int?, msg: String?)
}
