package com.brabevel.yesdk.listener

interface RewardListener {
    fun onError(code: Int?, msg: String?)

    fun onADLoaded()

    fun onVideoCached()

    fun onADShow()

    fun onVideoBarClick()

    fun onSKipVideo()

    fun onADComplete()

    fun onClosed()

    /**
     * Platforms that give only the verify flag pass null for the rest.
     */
    fun onReward(verify: Boolean, amount: Int?, name: String?, errorCode: Int?, errorMsg: String?, extra: Map<String, Any>?)
}
