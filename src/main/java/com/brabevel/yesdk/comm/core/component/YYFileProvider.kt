package com.brabevel.yesdk.comm.core.component

import androidx.core.content.FileProvider

/**
 * The SDK's own provider (authority: package name + ".yyFileprovider"), apart from the app's.
 */
class YYFileProvider : FileProvider()
