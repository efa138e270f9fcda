package com.brabevel.yesdk.ad

import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.event.YYSplashProxy
import com.brabevel.yesdk.comm.platform.UnsupportedSplashController
import com.brabevel.yesdk.comm.platform.bd.BDSplashController
import com.brabevel.yesdk.comm.platform.personalise.YYSplashPersonaliseController
import com.brabevel.yesdk.comm.platform.yy.YYSplashController

// The splash loader of each platform, built by SplashAd on first use

internal fun mCSplashInit(): YYSplashProxy = UnsupportedSplashController(Constants.C_PLATFORM)

internal fun mGSplashInit(): YYSplashProxy = UnsupportedSplashController(Constants.g_PLATFORM)

internal fun mBSplashInit(): YYSplashProxy = BDSplashController()

internal fun mYYSplashInit(): YYSplashProxy = YYSplashController()

internal fun mKSSplashInit(): YYSplashProxy = UnsupportedSplashController(Constants.KS_PLATFORM)

internal fun mYYStoreSplashInit(): YYSplashProxy = YYSplashPersonaliseController(Constants.STORE_ALLIANCE)

internal fun mYYAppStoreInit(): YYSplashProxy = YYSplashPersonaliseController(Constants.PERSONALISE_AD)
