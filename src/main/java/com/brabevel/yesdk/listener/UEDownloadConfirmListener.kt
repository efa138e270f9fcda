package com.brabevel.yesdk.listener

/**
 * Kept only for the deprecated setDownloadConfirmListener calls, which ignore it.
 */
interface UEDownloadConfirmListener
