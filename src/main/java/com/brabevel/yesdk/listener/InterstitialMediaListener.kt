package com.brabevel.yesdk.listener

/**
 * Kept only for the deprecated setMediaListener, which ignores it.
 */
interface InterstitialMediaListener
