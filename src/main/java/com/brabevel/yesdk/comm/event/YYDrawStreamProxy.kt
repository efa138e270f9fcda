package com.brabevel.yesdk.comm.event

import android.app.Activity
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.listener.StreamAdListener

/**
 * Loads draw-stream ads through the platform it is built with; setConfig must run first.
 */
class YYDrawStreamProxy(private val platform: Platform) {
    lateinit var context: Activity
        private set
    lateinit var mPlacement: AdPlacement
        private set
    lateinit var mAdListener: StreamAdListener
        private set
    lateinit var mEvent: UEEventListener
        private set

    interface UEEventListener {
        fun onError(errorP: Int, code: Int?, msg: String?)
    }

    /**
     * One ad platform's way of loading draw-stream ads into the proxy's listener.
     */
    interface Platform {
        fun load(proxy: YYDrawStreamProxy, id: String)
    }

    fun setConfig(context: Activity, adPlacement: AdPlacement, adListener: StreamAdListener, eventListener: UEEventListener) {
        this.context = context
        this.mPlacement = adPlacement
        this.mAdListener = adListener
        this.mEvent = eventListener
    }

    fun load(id: String) {
        platform.load(this, id)
    }
}
