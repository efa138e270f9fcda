package com.brabevel.yesdk.base.disk

import java.io.File

/**
 * Hears how a file write into the disk cache goes; called on the writing thread.
 */
interface UEAsyncFileCallback {
    fun progressed(cur: Long)

    fun finish(file: File)

    fun error(errCode: Int, errMsg: String?)
}
